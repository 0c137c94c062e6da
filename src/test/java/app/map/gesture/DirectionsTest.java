/*
 * Grants location permission, enables GPS and feeds one fix at 59.90 N 10.70 E. It then adds and
 * selects a point at 59.95 N 10.75 E and asks the card's menu for walking directions. The route
 * arrives as TrackManager's selected track. The test polls for it for up to 10 s while idling the
 * main looper, then checks that the route starts at the fix and ends at the point.
 * MapSelectionTest's helpers add the point and do the taps.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.addPoint;
import static app.map.gesture.MapSelectionTest.tapOnCentre;
import static app.map.gesture.MapSelectionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import app.callback2.StandIns;
import app.map.GeoPoint;
import app.track.BaseTrack;
import app.track.TrackManager;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A point's card menu asks for directions; the route from the position to the point is shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void directionsToAPointAreShownAsTheSelectedRoute() throws Exception {
    StandIns.start();
    Application app = RuntimeEnvironment.getApplication();
    // Both permissions are granted and GPS is enabled before the map is built, so the fix
    // simulated below can reach it.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager locations = app.getSystemService(LocationManager.class);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    // Provider, accuracy, time and elapsed realtime are all set, which makes the Location complete
    // in Android's sense.
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(59.90);
    here.setLongitude(10.70);
    here.setAccuracy(5);
    here.setTime(System.currentTimeMillis());
    here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locations).simulateLocation(here);
    idle();

    // A point at 59.95 N 10.75 E, selected by a tap.
    map.mapView.setMapCenter(new GeoPoint(59.95, 10.75), false, false);
    addPoint(map, "Hytta");
    // A tap in the corner, away from the point, clears any selection before the centre tap selects
    // the point.
    tap(map.mapView, 20, 20);
    assertEquals(View.VISIBLE, tapOnCentre(map));

    // Menu → Directions → Get directions (on foot)
    map.selectionView.findViewById(R.id.menuButton).performClick();
    map.selectionView.actionMenu.directionButton.performClick();
    idle();
    DialogFragment directions = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("DirectionsDialog");
    // Foot is chosen first, then the request is sent with the directions button.
    directions.getDialog().findViewById(R.id.footButton).performClick();
    directions.getDialog().findViewById(R.id.directionsButton).performClick();
    BaseTrack route = null;
    // Polls every 20 ms for at most 10 s. If no route arrives, route stays null and the assertion
    // below fails.
    for (long end = System.currentTimeMillis() + 10000; route == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
      route = TrackManager.getInstance().selectedTrack;
    }
    assertNotNull(route);
    // A tolerance of 1e-5 degrees is about a metre; the route's ends must match the fix and the
    // point.
    assertEquals(59.90, route.getFirstLocation().getLatitude(), 1e-5);
    assertEquals(59.95, route.getLastLocation().getLatitude(), 1e-5);
    assertEquals(10.75, route.getLastLocation().getLongitude(), 1e-5);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
