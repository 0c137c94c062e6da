/*
 * Drives the map's waypoint list from start to finish under Robolectric. Two points are added
 * through the map, and the list screen is opened from the toolbar menu. The menu on each row is
 * then used to delete one point, hide the other and show it on the map again. The list runs as its
 * own activity, built from the intent the map started for a result, so its result has to be handed
 * back to the map by hand. The checks read both the views and the points stored through PointDao.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.settled;
import static no.soldetec.norgeskart.Views.find;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import app.map.GeoPoint;
import app.markers.Poi;
import app.storage2.PointDao;
import java.time.Duration;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.activities.PoiListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The map menu's waypoint list hides and deletes waypoints, and shows one on the map. */
@RunWith(RobolectricTestRunner.class)
public class WaypointListTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theListHidesDeletesAndShowsAWaypointOnTheMap() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    newPoint(map, "Gapahuk", 61.0, 10.0);
    newPoint(map, "Bu", 61.1, 10.1);
    // Moving the centre away from both points before the tap at (20, 20) leaves nothing under the
    // finger, so the selection card is expected to end up hidden.
    map.mapView.setMapCenter(new GeoPoint(60.0, 9.0), false, false);
    MapSelectionTest.tap(map.mapView, 20, 20);
    assertEquals(View.GONE, settled(map.selectionView, View.GONE));

    map.actionToolbar.getMenu().performIdentifierAction(R.id.waypoint_list_menu, 0);
    ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
    PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class, opened.intent).setup().get();
    ListView rows = list.getListView();
    assertEquals(2, rows.getAdapter().getCount());

    choose(list, "Bu", "Delete");
    assertEquals(0, stored("Bu").size());
    assertEquals(1, rows.getAdapter().getCount());
    choose(list, "Gapahuk", "Hide");
    assertFalse(stored("Gapahuk").get(0).visible);
    // After hiding, the row still shows the name, but its view is disabled, and the stored point
    // remains with visible set to false.
    assertFalse(showing(rows.getChildAt(0), "Gapahuk").isEnabled());

    // "Show on map" shows it again, and the map centres on it with its card.
    choose(list, "Gapahuk", "Show on map");
    assertTrue(list.isFinishing());
    assertTrue(stored("Gapahuk").get(0).visible);
    // Robolectric only records the startActivityForResult call, so the list's result code and
    // intent are delivered to the map here; without this the map would never centre on the point.
    shadowOf(map).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    // Advancing the main looper two seconds runs the delayed work posted while the result is
    // handled, before the centre and the card are checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(61.0, map.mapView.getMapCenterLatLon().getLatitude(), 1e-4);
    assertEquals(View.VISIBLE, settled(map.selectionView, View.VISIBLE));
    assertEquals("Gapahuk", map.selectionView.titleView.getText().toString());
  }

  /** "+" → Point of interest at the given map centre, named. */
  private static void newPoint(MapActivity map, String name, double lat, double lon) {
    map.mapView.setMapCenter(new GeoPoint(lat, lon), false, false);
    MapSelectionTest.addPoint(map, name);
  }

  /** Taps the list row that shows the name, then the item of the menu it opens. */
  private static void choose(PoiListActivity list, String name, String item) {
    ListView rows = list.getListView();
    idle();
    // Every row showing the name is clicked, with its child index used as the position, so the row
    // must be among the laid-out children.
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (showing(rows.getChildAt(i), name) != null) {
        rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
      }
    }
    idle(); // lays the dialog out
    // The row click opens a dialog; the first ListView in its window holds the menu items, which
    // are matched by their text the same way.
    ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    for (int i = 0; i < menu.getChildCount(); i++) {
      if (showing(menu.getChildAt(i), item) != null) {
        menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
      }
    }
    idle();
  }

  private static List<Poi> stored(String name) {
    // Points are looked up by exact name, so an empty list means the point was deleted.
    return PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {name});
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
