/*
 * Draws routes through the "+" menu by moving the map centre north in kilometre steps and adding a
 * point at the crosshair at each step. It then checks the length shown, Undo, saving under a name
 * and moving a selected point. drawRoute and saveRoute are also used by MapSelectionTest.
 * Kilometres become degrees of latitude at 111 320 m per degree; for example, 1.5 km north of 60.0
 * is 60.0 + 1500 / 111320 ≈ 60.01347.
 */
package app.map.gesture;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static no.soldetec.norgeskart.Views.find;
import static app.map.gesture.MapSelectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import app.dialog.TrackFormDialog;
import app.map.GeoPoint;
import app.mapbuttons.MapActionButton;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track.TrackManager;
import app.ui.mapbuttons.MoveModeButton;
import app.ui.mapbuttons.TrackFormButton;
import app.ui.mapbuttons.UndoPointButton;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A route drawn point by point at the crosshair is measured, saved and named. */
@RunWith(RobolectricTestRunner.class)
public class DrawRouteTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aDrawnRouteIsMeasuredSavedAndNamed() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    View screen = map.getWindow().getDecorView();

    // Points at the crosshair 1.5 km apart; a third is taken back with Undo.
    drawRoute(map, 60.0, 0, 1.5, 3);
    // Points at 0, 1.5 and 3 km give two legs of 1.5 km, shown as "3.00 km" in total.
    assertEquals(View.VISIBLE, map.routeView.getVisibility());
    assertEquals("3.00 km", map.routeView.routeLengthView.getText().toString());
    // Undo removes the last point, leaving one 1.5 km leg.
    find(screen, UndoPointButton.class).performClick();
    idle();
    assertEquals("1.50 km", map.routeView.routeLengthView.getText().toString());

    saveRoute(map, "Til toppen");
    BaseTrack saved = TrackDao.getInstance().getTrack(TrackManager.getInstance().selectedTrack.trackId);
    assertEquals("Til toppen", saved.name);
    // Length in metres, with 10 m allowed for the degree conversion and the distance formula.
    assertEquals(1500, saved.getLength(), 10);
    assertEquals(View.GONE, map.routeView.getVisibility());
  }

  @Test
  public void aPointTappedAndMovedToTheCrosshairIsMeasuredWhereItNowIs() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    View screen = map.getWindow().getDecorView();
    // Two points: at 60.0 and 1.5 km north of it.
    drawRoute(map, 60.0, 0, 1.5);

    // A tap on the first point selects it; the map moved 1.5 km south; Move.
    map.mapView.setMapCenter(new GeoPoint(60.0, 10.0), false, false);
    // One frame is drawn so the route's points are placed before the centre tap looks for the
    // first one.
    map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
    MapSelectionTest.tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);
    MoveModeButton move = find(screen, MoveModeButton.class);
    assertEquals(View.VISIBLE, move.getVisibility());
    // The centre is moved 1.5 km south of the first point, so after Move the route spans 1.5 + 1.5
    // = 3 km.
    map.mapView.setMapCenter(new GeoPoint(60.0 - 1.5 * 1000 / 111_320.0, 10.0), false, false);
    move.performClick();
    idle();
    assertEquals("3.00 km", map.routeView.routeLengthView.getText().toString());
  }

  /** "+" → Draw route, then a point at the crosshair at each distance (km) north of lat, at 10° E. */
  static void drawRoute(MapActivity map, double lat, double... kms) {
    View screen = map.getWindow().getDecorView();
    idle();
    find(screen, MapActionButton.class).performClick();
    idle();
    text(screen, "Draw route").performClick();
    idle();
    for (double km : kms) {
      // Longitude stays at 10° E, so every point lies on one meridian and the kilometre steps add
      // up directly.
      map.mapView.setMapCenter(new GeoPoint(lat + km * 1000 / 111_320.0, 10.0), false, false);
      // Each press adds a point at the map centre as it stands now.
      find(screen, TrackFormButton.class).performClick();
    }
  }

  /** Store: the drawn route is saved under the name through the route form. */
  static void saveRoute(MapActivity map, String name) {
    // Store opens the route form, which is found by its fragment tag once the looper has idled.
    map.routeView.findViewById(R.id.storeButton).performClick();
    idle();
    TrackFormDialog dialog = (TrackFormDialog) map.getSupportFragmentManager().findFragmentByTag("LineDialogFragment");
    dialog.nameLayout.getEditText().setText(name);
    dialog.registerButton.performClick();
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
