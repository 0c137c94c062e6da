/*
 * Opens the details of a place from the map in two ways, by holding a finger at the centre and by
 * clicking the info bar, and reads the LocationInfoFragment found by its tag. Setup stores the
 * start centre, delivers one GPS fix north-east of it and draws a frame, so the details can give
 * the way from that fix. The held-finger test checks each coordinate format, the distance and the
 * bearing, waits for the address and place name, then copies the UTM text and shares the MGRS
 * text.
 */
package app.map3;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.callback2.StandIns;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Holding a finger still on the map for a second (or tapping the info bar) opens the details of that place. */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  private MapActivity map;

  @Before
  public void mapOnKarlJohansGateWithAFixNearby() throws Exception {
    StandIns.start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Stored as degrees times a million, these values put the centre at 59.9127, 10.742, which are
    // the values the details show.
    ApplicationController.instance.preferences.edit().putInt("latitude", 59912700).putInt("longitude", 10742000).commit();
    map = Robolectric.buildActivity(MapActivity.class).setup().get();
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(59.9139);
    fix.setLongitude(10.7522);
    fix.setTime(System.currentTimeMillis());
    LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // The fix lies 0.0012° north and 0.0102° east of the centre, about 134 m and 569 m. That gives
    // the expected 586 m and a bearing of 256.8° from the fix to the centre.
    shadowOf(locations).simulateLocation(fix);
    View mapView = map.mapView;
    mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void holdingStillShowsTheCoordinatesTheWayFromTheFixAndTheNearestAddress() throws Exception {
    long now = SystemClock.uptimeMillis();
    // Only ACTION_DOWN is sent; with no move or lift, the finger stays down until the long press
    // fires.
    map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f, 0));
    View details = awaitDetails();

    assertEquals("59.912700° N  010.742000° E", text(details, R.id.decimalDegreesTV));
    // Minutes and seconds follow from the decimals: 0.9127° is 54.762' and 0.762' is 45.72";
    // 0.742° is 44.52' and 0.52' is 31.2".
    assertEquals("59° 54.7620' N  010° 44.5200' E", text(details, R.id.degreesMinutesTV));
    assertEquals("59° 54' 45.72\" N  010° 44' 31.20\" E", text(details, R.id.degreesMinutesSecondsTV));
    assertEquals("32V 597413 6642970", text(details, R.id.utmTV));
    // MGRS repeats the UTM values in zone 32V, square NM, keeping only the last five digits of the
    // easting 597413 and the northing 6642970.
    assertEquals("32VNM 97413 42970", text(details, R.id.mgrsTV));
    assertEquals("586 m", text(details, R.id.distanceTV));
    assertEquals("256.8°", text(details, R.id.bearingTV));
    // The address and place name arrive after the view does, so this polls up to 200 rounds of 25
    // ms before checking them.
    for (int i = 0; i < 200 && (text(details, R.id.addressTV).isEmpty() || text(details, R.id.placenameTV).isEmpty()); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("Karl Johans gate 22, 0159 OSLO, OSLO", text(details, R.id.addressTV));
    assertEquals("Karl Johans gate", text(details, R.id.placenameTV));

    details.findViewById(R.id.copyUTMButton).performClick();
    ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("32V 597413 6642970", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    details.findViewById(R.id.shareMGRSButton).performClick();
    // Sharing starts a chooser, and the send intent is read from its EXTRA_INTENT extra.
    Intent shared = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, shared.getAction());
    assertEquals("32VNM 97413 42970\n\nPosisjon delt fra appen Norgeskart friluftsliv", shared.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void tappingTheInfoBarShowsTheMapCentre() throws Exception {
    // A click on the bar opens the details at once for the map centre, with no long press needed.
    map.findViewById(R.id.locationInfoView).performClick();
    assertEquals("59.912700° N  010.742000° E", text(awaitDetails(), R.id.decimalDegreesTV));
  }

  private View awaitDetails() throws InterruptedException {
    LocationInfoFragment details = null;
    // Gives up after 100 rounds, about 2.5 s of sleep, and the assert below then fails because no
    // fragment was found.
    for (int i = 0; i < 100 && details == null; i++) {
      Thread.sleep(25); // the long press fires after 1 s
      shadowOf(Looper.getMainLooper()).idle();
      details = (LocationInfoFragment) map.getSupportFragmentManager().findFragmentByTag("LocationInfoDetailsFrg");
    }
    assertNotNull(details);
    return details.getView();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
