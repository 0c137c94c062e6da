/*
 * Opens the map's "+" action button and checks its tool menu. One test saves a point of interest
 * through the waypoint dialog and finds it in the points table at the map centre. The other picks
 * area drawing without a subscription and expects a toast and the subscription list instead of the
 * drawing cards. Each step runs the main looper so clicks, dialogs and fragment transactions take
 * effect before the asserts. The @After method settles tile loads after each test.
 */
package no.soldetec.norgeskart;

import static no.soldetec.norgeskart.Views.showing;
import static no.soldetec.norgeskart.Views.find;
import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import app.map.GeoPoint;
import app.mapbuttons.MapActionButton;
import app.markers.Poi;
import app.storage2.PointDao;
import app.track.TrackManager;
import java.util.ArrayList;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "+" button's menu of tools; "Point of interest" stores a point at the map centre. */
@RunWith(RobolectricTestRunner.class)
public class AddMenuTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theMenuOffersEveryToolAndPointOfInterestStoresAPointAtTheCentre() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    ViewGroup menu = openMenu(map);
    // The seven menu entries; the area entry is the not-subscribed label, which matches the
    // default state with no subscription.
    for (int label : new int[] {R.string.tool_poi, R.string.tool_make_route, R.string.tool_make_polygon_not_subscribed,
        R.string.tool_record_track, R.string.tool_image_video, R.string.tool_forms, R.string.tool_child_forms}) {
      // The label text is the assertion message, so a failure names the missing entry.
      assertNotNull(map.getString(label), showing(menu, map.getString(label)));
    }
    // The centre is read before any dialog opens; the point is expected exactly there.
    GeoPoint centre = map.mapView.getMapCenterLatLon();

    click(menu, map.getString(R.string.tool_poi));
    Dialog waypoint = ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("WaypointDialog")).getDialog();
    ((EditText) waypoint.findViewById(R.id.waypointdialog_name_tv)).setText("Varde");
    waypoint.findViewById(R.id.waypointdialog_ok).performClick();
    // Lets the OK click's save finish before the points table is queried.
    shadowOf(Looper.getMainLooper()).idle();

    // Queried by name, so the single match proves exactly one point was stored.
    ArrayList<Poi> stored = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {"Varde"});
    assertEquals(1, stored.size());
    // Tolerance 1e-6 on each of the centre's coordinates.
    assertEquals(centre.coordinate.y, stored.get(0).locationInfo.coordinate.y, 1e-6);
    assertEquals(centre.coordinate.x, stored.get(0).locationInfo.coordinate.x, 1e-6);
  }

  @Test
  public void drawingAnAreaNeedsASubscription() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    click(openMenu(map), map.getString(R.string.tool_make_polygon_not_subscribed));

    // The toast, the subscription fragment and hidden track cards together show the tool stopped
    // short of drawing.
    assertEquals(map.getString(R.string.new_pro_subscription_required), ShadowToast.getTextOfLatestToast());
    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
    assertFalse(TrackManager.getInstance().cardsVisible);
  }

  /** Taps the "+" button and answers its menu. */
  private static ViewGroup openMenu(MapActivity map) {
    // Idles first so the map's buttons are laid out and the "+" button is visible when searched.
    shadowOf(Looper.getMainLooper()).idle();
    MapActionButton plus = find(map.getWindow().getDecorView(), MapActionButton.class);
    assertEquals(View.VISIBLE, plus.getVisibility());
    plus.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The menu is read from the button after idling, once the click has opened it.
    return plus.menu;
  }

  private static void click(View root, String text) {
    // showing returns the view displaying the text; idling afterwards lets the click's dialog or
    // fragment appear.
    showing(root, text).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
