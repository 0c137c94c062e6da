package app.mapbuttons;

import static no.soldetec.norgeskart.Views.find;
import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MyLocationFullScreenView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/** The location button centres the map on the GPS fix and follows it; its menu turns the map with the compass. */
@RunWith(RobolectricTestRunner.class)
public class MyPositionTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  private final Context app = RuntimeEnvironment.getApplication();
  private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
  private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

  @Test
  public void theButtonCentresOnTheFixAndItsMenuTurnsTheMapWithTheCompass() throws Exception {
    shadowOf(sensors).addSensor(accelerometer);
    shadowOf(sensors).addSensor(magnetometer);
    ApplicationController.instance.preferences.edit().putInt("zoom", 5).commit();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

    LocationModeButton button = find(map.getWindow().getDecorView(), LocationModeButton.class);
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    // First the permission: the person allows it, and the map follows the position.
    ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
    fix(59.9636, 10.6677);
    frame(map);
    assertEquals(59.9636, map.mapView.getMapCenterLatLon().coordinate.y, 1e-6);
    assertEquals(10.6677, map.mapView.getMapCenterLatLon().coordinate.x, 1e-6);
    MyLocationFullScreenView me = map.findViewById(R.id.myLocationView);
    assertEquals(59.9636, me.getPosition().coordinate.y, 1e-6);

    // The map follows the next fix.
    fix(59.9700, 10.6700);
    assertEquals(59.9700, map.mapView.getMapCenterLatLon().coordinate.y, 1e-6);

    // Next tap: zoomed out too far, the map jumps in; the menu opens. "Rotate with compass", then the
    // phone lies flat with its top to the east.
    button.performClick();
    idle();
    assertEquals(14, map.mapView.getZoom()); // below 10 on a UTM base map: 14
    byText(map.getWindow().getDecorView(), map.getString(R.string.rotate_compass)).performClick();
    idle();
    send(accelerometer, 0f, 0f, 9.81f);
    for (int i = 0; i < 3; i++) {
      Thread.sleep(210); // the compass takes one magnetometer reading per 200 ms, and smooths them
      send(magnetometer, -20f, 0f, -40f);
    }
    assertTrue(ApplicationController.instance.preferences.getBoolean("rotateWithHeading", false));
    float rotation = map.compass.getRotation();
    assertTrue("turned towards east: " + rotation, rotation > 15f && rotation < 90f);

    // The menu again: lock panning.
    button.performClick();
    idle();
    byText(map.getWindow().getDecorView(), map.getString(R.string.lock_pan)).performClick();
    idle();
    assertTrue(map.mapView.panLocked);
  }

  private void send(Sensor sensor, float... values) {
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
  }

  /** The next frame of the map screen. */
  private static void frame(MapActivity map) {
    idle();
    View panel = map.findViewById(R.id.mapPanel); // the map with the own position drawn over it
    panel.draw(new Canvas(Bitmap.createBitmap(Math.max(1, panel.getWidth()), Math.max(1, panel.getHeight()), Bitmap.Config.ARGB_8888)));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A GPS fix at the place, as the device's location service hands it on (the GPS provider is switched on). */
  public static void fix(double lat, double lon) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setAccuracy(5);
    l.setTime(System.currentTimeMillis());
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).simulateLocation(l);
    idle();
  }

  private static View byText(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = byText(((ViewGroup) v).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
