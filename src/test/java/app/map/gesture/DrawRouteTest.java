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
import app.track.Track2;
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

/** J10: a route drawn point by point at the crosshair is measured, saved and named. */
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
    idle();
    find(screen, MapActionButton.class).performClick();
    idle();
    text(screen, "Draw route").performClick();
    idle();
    assertEquals(View.VISIBLE, map.routeView.getVisibility());

    // Points at the crosshair 1.5 km apart; a third is taken back with Undo.
    for (double km : new double[] {0, 1.5, 3}) {
      map.mapView.setMapCenter(new GeoPoint(60.0 + km * 1000 / 111_320.0, 10.0), false, false);
      find(screen, TrackFormButton.class).performClick();
    }
    assertEquals("3.00 km", map.routeView.routeLengthView.getText().toString());
    find(screen, UndoPointButton.class).performClick();
    idle();
    assertEquals("1.50 km", map.routeView.routeLengthView.getText().toString());

    map.routeView.findViewById(R.id.storeButton).performClick();
    idle();
    TrackFormDialog dialog = (TrackFormDialog) map.getSupportFragmentManager().findFragmentByTag("LineDialogFragment");
    dialog.nameLayout.getEditText().setText("Til toppen");
    dialog.registerButton.performClick();
    idle();
    Track2 saved = TrackDao.getInstance().getTrack(TrackManager.getInstance().selectedTrack.trackId);
    assertEquals("Til toppen", saved.name);
    assertEquals(1500, saved.getLength(), 10);
    assertEquals(View.GONE, map.routeView.getVisibility());
  }

  @Test
  public void aPointTappedAndMovedToTheCrosshairIsMeasuredWhereItNowIs() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    View screen = map.getWindow().getDecorView();
    idle();
    find(screen, MapActionButton.class).performClick();
    idle();
    text(screen, "Draw route").performClick();
    idle();
    for (double km : new double[] {0, 1.5}) {
      map.mapView.setMapCenter(new GeoPoint(60.0 + km * 1000 / 111_320.0, 10.0), false, false);
      find(screen, TrackFormButton.class).performClick();
    }

    // A tap on the first point selects it; the map moved 1.5 km south; Move.
    map.mapView.setMapCenter(new GeoPoint(60.0, 10.0), false, false);
    map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
    MapSelectionTest.tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);
    MoveModeButton move = find(screen, MoveModeButton.class);
    assertEquals(View.VISIBLE, move.getVisibility());
    map.mapView.setMapCenter(new GeoPoint(60.0 - 1.5 * 1000 / 111_320.0, 10.0), false, false);
    move.performClick();
    idle();
    assertEquals("3.00 km", map.routeView.routeLengthView.getText().toString());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
