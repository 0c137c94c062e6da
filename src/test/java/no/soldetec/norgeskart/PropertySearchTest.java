/*
 * Opens the search screen as the app does: clicking the map's status button queues an intent, and
 * Robolectric builds the search activity from it. After the property fields are revealed and
 * filled, the test polls the search's number task and passes the search's result back into the map
 * through receiveResult. It then checks the map centre to four decimals.
 */
package no.soldetec.norgeskart;

import static no.soldetec.norgeskart.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import app.callback2.StandIns;
import app.map.buttons.StatusButton;
import no.soldetec.ui.activities.AddressSearchActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The search's "show property search" menu item shows the cadastre number fields; a typed property number finds its unit, and choosing it centres the map there. */
@RunWith(RobolectricTestRunner.class)
public class PropertySearchTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aPropertyNumberFindsItsUnitAndCentresTheMap() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    find(map.getWindow().getDecorView(), StatusButton.class).performClick();
    Intent started = shadowOf(map).getNextStartedActivity();
    AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, started).setup().get();

    EditText municipality = search.findViewById(R.id.municipalityNoTV);
    // The municipality field starts hidden, so the menu action below is what has to reveal it.
    assertFalse(municipality.isShown());
    search.toolbar.getMenu().performIdentifierAction(R.id.action_show_estate_search, 0);
    assertEquals(View.VISIBLE, search.findViewById(R.id.estateNoView).getVisibility());
    // The fields shown with it take typed numbers.
    assertTrue(municipality.isShown());
    assertEquals(InputType.TYPE_CLASS_NUMBER, municipality.getInputType());
    municipality.setText("301");
    ((EditText) search.findViewById(R.id.farmNoTV)).setText("207");
    ((EditText) search.findViewById(R.id.estateNoTV)).setText("1");
    // Polls every 25 ms for up to 400 rounds, a wait of about ten seconds at most. Idling in each
    // round delivers work the task posts back to the main thread.
    for (int i = 0; i < 400 && search.numberTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // One more idle runs anything posted during the last round, after the task already reported
    // FINISHED.
    shadowOf(Looper.getMainLooper()).idle();

    ListView list = search.getListView();
    assertEquals(1, list.getCount());
    assertNotNull(Views.showing(list.getAdapter().getView(0, null, list), "301/207/1"));
    list.performItemClick(null, 0, 0);
    ListView actions = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    actions.performItemClick(null, 1, 1); // "Go to the place"
    // Robolectric does not hand the search activity's result to the map by itself. The test
    // therefore replays it against the intent that started the search.
    shadowOf(map).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(59.9169, map.mapView.getMapCenterLatLon().getLatitude(), 1e-4);
    assertEquals(10.7276, map.mapView.getMapCenterLatLon().getLongitude(), 1e-4);
  }
}
