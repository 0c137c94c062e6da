/*
 * Checks the map's information bar under Robolectric in two phases. With location allowed and the
 * GPS provider on, the map opens at a stored start position, receives two fixes and is panned by a
 * simulated finger. The test then polls the main looper until the height text appears, and
 * compares the coordinate, height and place name with values fetched for the same centre. Clicking
 * the location button and sending two more fixes must then show a speed in km/h.
 */
package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.callback2.CallbackDispatcher;
import app.callback2.StandIns;
import app.map.GeoPoint;
import app.mapbuttons.LocationModeButton;
import app.track.RecordTrackTest;
import java.time.Duration;
import java.util.Locale;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.norgeskart.Views;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map's information bar shows the crosshair's coordinate, height and place name after a pan, and the speed while the map follows the position. */
@RunWith(RobolectricTestRunner.class)
public class InformationBarTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aPanShowsTheCrosshairsHeightAndPlaceNameAndFollowingShowsTheSpeed() throws Exception {
    StandIns.start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Latitude and longitude are stored as degrees times a million, so these values open the map
    // at 59.9636, 10.6677.
    ApplicationController.instance.preferences.edit().putInt("latitude", 59963600).putInt("longitude", 10667700).commit();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    LocationInfoViewOpaque info = map.findViewById(R.id.locationInfoView);
    LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    long now = System.currentTimeMillis();
    // Two fixes ten seconds apart, both at 120 m, give the map a current position before the pan.
    RecordTrackTest.fix(locations, 59.91, 10.75, 120, now);
    RecordTrackTest.fix(locations, 59.912, 10.752, 120, now + 10_000);

    // A short pan by Holmenkollen.
    pan(map, 4);
    // Polls for up to ten seconds of wall time, sleeping 25 ms and advancing the looper 100 ms
    // each round; the test fails if the height text stays empty.
    for (long end = System.currentTimeMillis() + 10_000; info.crosshairCoordinateView.length() == 0; Thread.sleep(25)) {
      assertTrue("no height came", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the height request waits a second or two
    }
    // The bar shows the crosshair's coordinate, and the height and place name geonorge has for it.
    GeoPoint crosshair = map.mapView.getMapCenterLatLon();
    // The expected height and place name are fetched here for the same centre point. Its payload
    // followed by the bar's altitude unit must match the height text, and its owner must match the
    // place name text.
    CallbackDispatcher geonorge = new CallbackDispatcher(2).fetchCrosshairInfo(crosshair, false, false, 100, 4);
    assertEquals(View.VISIBLE, info.getVisibility());
    // Locale.ROOT keeps the decimal separator a dot, so a latitude of 59.9636 would read
    // 59.963600° N.
    assertEquals(String.format(Locale.ROOT, "%.6f° N", crosshair.getLatitude()), info.coordinateView.getText().toString());
    assertEquals(geonorge.payload + " " + info.altitudeUnit, info.crosshairCoordinateView.getText().toString());
    assertEquals(geonorge.owner, info.placeholderView.getText().toString());
    assertEquals(View.VISIBLE, info.placeholderView.getVisibility());

    // Following the position: the fixes show the speed.
    Views.find(map.getWindow().getDecorView(), LocationModeButton.class).performClick();
    // The two new fixes are ten seconds apart and each moves 0.001° in both latitude and
    // longitude, which gives the bar a speed to show.
    RecordTrackTest.fix(locations, 59.913, 10.753, 121, now + 20_000);
    RecordTrackTest.fix(locations, 59.914, 10.754, 122, now + 30_000);
    assertEquals(View.VISIBLE, info.speedView.getVisibility());
    assertTrue(info.speedView.getText().toString().endsWith("km/h"));
  }

  /** A finger moved slowly across the map by steps of 10 pixels, then lifted; a frame is drawn after it. */
  private static void pan(MapActivity map, int steps) {
    View view = map.mapView;
    // The finger starts at the view's centre. With four steps it moves right 10 px every 100 ms
    // and reaches 40 px at 400 ms. It then rests there until 600 ms and lifts at 700 ms.
    float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= steps; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x + 10 * i, y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * steps + 200, MotionEvent.ACTION_MOVE, x + 10 * steps, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * steps + 300, MotionEvent.ACTION_UP, x + 10 * steps, y, 0));
    // Draws the view once into a bitmap of its own size after the gesture ends.
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
  }
}
