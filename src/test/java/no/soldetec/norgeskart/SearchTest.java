/*
 * The search helper is the shared way into the search screen. It clicks the status button, builds
 * the activity from the intent the map started and types the query. It then advances the main
 * looper half a second and polls the address task until it is FINISHED. The choose helper builds
 * on it: it finds the first row whose text contains the hit, clicks it, clicks the matching action
 * in the dialog that opens and replays the search's result into the map. SearchChoicesTest uses
 * both helpers as well.
 */
package no.soldetec.norgeskart;

import static no.soldetec.norgeskart.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.callback2.StandIns;
import app.map.buttons.StatusButton;
import app.mapbuttons.MyPositionTest;
import bratevel.GarveTorCheckInTest;
import java.time.Duration;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.AddressSearchActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The map's search button finds a place by name or a typed coordinate; choosing the hit centres the map there. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aChosenPlaceOrTypedCoordinateCentresTheMap() throws Exception {
    StandIns.start();
    // Written with commit() before the map activity is built, so the values are in the preferences
    // when the activity starts.
    ApplicationController.instance.preferences.edit().putInt("latitude", 60391300).putInt("longitude", 5322100).commit();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

    choose(map, "Holmenk", "Holmenkollen", "Go to the place");
    assertEquals(59.9636, map.mapView.getMapCenterLatLon().getLatitude(), 1e-6);
    assertEquals(10.6677, map.mapView.getMapCenterLatLon().getLongitude(), 1e-6);

    // A plain decimal-degree query gives a hit labelled in degrees and minutes. A different action
    // is chosen here, and it also centres the map on the typed point.
    choose(map, "63.4305 10.3951", "63° 25' 49", "Mark the address on the map");
    assertEquals(63.4305, map.mapView.getMapCenterLatLon().getLatitude(), 1e-6);
    assertEquals(10.3951, map.mapView.getMapCenterLatLon().getLongitude(), 1e-6);
  }

  /** A GPS fix at Karl Johans gate: the hit's distance is measured from there, not from 0° N 0° E. */
  @Test
  public void hitsShowTheirDistanceFromTheLastFix() throws Exception {
    MapActivity map = GarveTorCheckInTest.startWithLocation().get();
    MyPositionTest.fix(59.9127, 10.7461);
    ListView list = search(map, "Holmenk").getListView();
    assertEquals("7.17 km", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.addressRowDistance)).getText().toString());
  }

  /** Taps the search button and types the query; returns the search screen once its hits are in. */
  static AddressSearchActivity search(MapActivity map, String query) throws InterruptedException {
    find(map.getWindow().getDecorView(), StatusButton.class).performClick();
    Intent started = shadowOf(map).getNextStartedActivity();
    AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, started).setup().get();
    ((EditText) search.findViewById(R.id.address_search_view)).setText(query);
    // Advancing the looper 500 ms runs anything scheduled within that time after typing, before
    // the task status is polled.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    // At most 400 sleeps of 25 ms. If the task is still running after that, the caller gets
    // whatever hits the list holds.
    for (int i = 0; i < 400 && search.addressTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return search;
  }

  /** Taps the search button, types the query, taps the first hit showing the text and chooses the action. */
  static void choose(MapActivity map, String query, String hit, String action) throws InterruptedException {
    AddressSearchActivity search = search(map, query);
    Intent started = search.getIntent();
    ListView list = search.getListView();
    int position = 0;
    // Walks the rows from 0. After each step the assertion fails, with the first row's text as
    // message, once position passes the last row, so a row past the end is never rendered.
    while (!text(list.getAdapter().getView(position, null, list)).contains(hit)) {
      position++;
      assertTrue("no hit " + hit + " in " + (list.getCount() > 0 ? text(list.getAdapter().getView(0, null, list)) : ""), position < list.getCount());
    }
    list.performItemClick(null, position, position);
    ListView actions = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    // Every action whose label equals the given text is clicked. If none matches, nothing is
    // clicked and the isFinishing assertion below fails.
    for (int i = 0; i < actions.getCount(); i++) {
      if (action.contentEquals((CharSequence) actions.getItemAtPosition(i))) {
        actions.performItemClick(null, i, i);
      }
    }
    assertTrue(search.isFinishing());
    // The search's own intent is used as the request intent, so receiveResult matches the map's
    // pending request for a result.
    shadowOf(map).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Joins the text of the view and, depth first, of all its descendants, separated by spaces. A
   * hit can then be matched whichever child shows it.
   */
  private static String text(View v) {
    StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      all.append(' ').append(text(((ViewGroup) v).getChildAt(i)));
    }
    return all.toString();
  }
}
