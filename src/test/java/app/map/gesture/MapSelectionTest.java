package app.map.gesture;

import static no.soldetec.norgeskart.Views.find;
import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import androidx.fragment.app.DialogFragment;
import no.soldetec.tasks.tracker.TrackerService;
import no.soldetec.ui.activities.TrackGraphActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dialog.TrackFormDialog;
import app.dialog.WaypointDialog;
import app.map.GeoPoint;
import app.mapbuttons.MapActionButton;
import app.storage2.PointDao;
import app.storage2.TrackDao;
import app.track.RecordTrackTest;
import app.track.TrackManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A tap on a point or a route on the map shows its card, and the card's menu acts on it. */
@RunWith(RobolectricTestRunner.class)
public class MapSelectionTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void tappingAPointShowsItsCardWhoseMenuDeletesIt() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    // "+" → Point of interest, named, at the map centre
    addPoint(map, "Gapahuk");

    // A tap beside it clears the selection; a tap on it selects it again.
    tap(map.mapView, 20, 20);
    assertEquals(View.GONE, settled(map.selectionView, View.GONE));
    assertEquals(View.VISIBLE, tapOnCentre(map));
    assertEquals("Gapahuk", map.selectionView.titleView.getText().toString());

    // Its menu: Delete, confirmed with Yes, removes the point from the store and the card.
    map.selectionView.findViewById(R.id.menuButton).performClick();
    assertEquals(View.VISIBLE, map.selectionView.actionMenu.deleteButton.getVisibility());
    map.selectionView.actionMenu.deleteButton.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(View.GONE, settled(map.selectionView, View.GONE));
    assertEquals(0, PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {"Gapahuk"}).size());
  }

  @Test
  public void aPointSavedWhileTheMapIsShownIsDrawn() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    drawnOnce(map);
    addPoint(map, "Gapahuk");
    Bitmap marker = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {"Gapahuk"}).get(0).bitmap;
    drawn(map);
    List<Bitmap> drawnBitmaps = new ArrayList<>();
    map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        drawnBitmaps.add(bitmap);
      }
    });
    assertTrue(drawnBitmaps.contains(marker));
  }

  @Test
  public void aPointSavedWhileTheMapIsShownIsFoundByATap() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    drawnOnce(map);
    addPoint(map, "Hytta");
    tap(map.mapView, 20, 20);
    assertEquals(View.GONE, settled(map.selectionView, View.GONE));
    assertEquals(View.VISIBLE, tapOnCentre(map));
    assertEquals("Hytta", map.selectionView.titleView.getText().toString());
  }

  @Test
  public void tappingARouteShowsItsLengthAndHideTakesItOffTheMap() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    View screen = map.getWindow().getDecorView();
    idle();
    // A route of 1.5 km, drawn and saved through the "+" menu.
    DrawRouteTest.drawRoute(map, 61.0, 0, 1.5);
    DrawRouteTest.saveRoute(map, "Til toppen");

    tap(map.mapView, 20, 20);
    assertEquals(View.GONE, settled(map.selectionView, View.GONE));
    map.mapView.setMapCenter(new GeoPoint(61.0 + 0.75 * 1000 / 111_320.0, 10.0), false, false);
    drawnOnce(map);
    tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f); // the middle of the line
    assertEquals(View.VISIBLE, settled(map.selectionView, View.VISIBLE));
    assertEquals("Til toppen", map.selectionView.titleView.getText().toString());
    assertEquals("1.5 km", map.selectionView.distanceTV.getText().toString());

    // Hide: the card closes and the route leaves the map, but stays stored.
    map.selectionView.findViewById(R.id.menuButton).performClick();
    map.selectionView.actionMenu.hideButton.performClick();
    idle();
    assertEquals(View.GONE, map.selectionView.getVisibility());
    drawnOnce(map);
    tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);
    assertNull(TrackManager.getInstance().selectedTrack);
    assertEquals(1, TrackDao.getInstance().getTracksForTable(false, "route_form", "visible=0").size());
  }

  @Test
  public void aRecordedTracksMenuOpensItsElevationProfile() {
    Application app = RuntimeEnvironment.getApplication();
    LocationManager locations = app.getSystemService(LocationManager.class);
    ServiceController<TrackerService> service = RecordTrackTest.hostTracker();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    View screen = map.getWindow().getDecorView();
    idle();
    // "+" → Record track → Start; four fixes climbing north-east; Save, named.
    find(screen, MapActionButton.class).performClick();
    idle();
    text(screen, "Record track").performClick();
    idle();
    ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("StartTrackingDialogFragment")).getDialog().findViewById(R.id.startButton).performClick();
    idle();
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    for (int i = 0; i < 4; i++) {
      RecordTrackTest.fix(locations, 59.90 + i * 0.001, 10.70 + i * 0.001, 100 + i, System.currentTimeMillis() + i * 5000);
    }
    text(screen, "Save").performClick();
    idle();
    TrackFormDialog form = (TrackFormDialog) map.getSupportFragmentManager().findFragmentByTag("LineDialogFragment");
    form.nameLayout.getEditText().setText("Morning walk");
    form.registerButton.performClick();
    idle();

    // The saved track is selected, its card shows how long it took; its menu opens its elevation profile.
    assertEquals(View.VISIBLE, settled(map.selectionView, View.VISIBLE));
    assertEquals("00:00:15", map.selectionView.durationTV.getText().toString());
    map.selectionView.findViewById(R.id.menuButton).performClick();
    assertEquals(View.VISIBLE, map.selectionView.actionMenu.elevationProfileButton.getVisibility());
    map.selectionView.actionMenu.elevationProfileButton.performClick();
    Intent profile = shadowOf(map).getNextStartedActivity();
    assertEquals(TrackGraphActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals(TrackManager.getInstance().selectedTrack.trackId.longValue(), profile.getLongExtra("shapeId", -1));
  }

  /** "+" → Point of interest: the new point's form (at the map centre), its name typed in. */
  static WaypointDialog pointForm(MapActivity map, String name) {
    find(map.getWindow().getDecorView(), MapActionButton.class).performClick();
    idle();
    text(map.getWindow().getDecorView(), "Point of interest").performClick();
    idle();
    WaypointDialog dialog = (WaypointDialog) map.getSupportFragmentManager().findFragmentByTag("WaypointDialog");
    dialog.nameField.setText(name);
    return dialog;
  }

  /** "+" → Point of interest, named and stored at the map centre. */
  static void addPoint(MapActivity map, String name) {
    pointForm(map, name).okButton.performClick();
    idle();
  }

  /** Taps the point drawn at the map centre; returns the card's visibility then. */
  static int tapOnCentre(MapActivity map) throws InterruptedException {
    drawn(map);
    tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);
    return settled(map.selectionView, View.VISIBLE);
  }

  static void tap(MapView view, float x, float y) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // past the double-tap wait
  }

  /** The card's visibility once the point controller's worker thread has answered (at most 5 s). */
  static int settled(View card, int expected) {
    for (long end = System.currentTimeMillis() + 5000; card.getVisibility() != expected && System.currentTimeMillis() < end; ) {
      idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return card.getVisibility();
  }

  /** Draws the map until its marker overlay has placed the points and no re-read is pending (at most 5 s). */
  static void drawn(MapActivity map) throws InterruptedException {
    Canvas canvas = new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888));
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      map.mapView.draw(canvas);
      idle();
      if (!((java.util.Map<?, ?>) map.markerOverlay.clusterBuckets.f).isEmpty() && !map.markerOverlay.pendingReset) {
        map.mapView.draw(canvas);
        return;
      }
    }
  }

  /** One frame of the map: the track overlay places its lines on it. */
  static void drawnOnce(MapActivity map) {
    idle();
    map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static TextView text(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return (TextView) v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        TextView found = text(((ViewGroup) v).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
