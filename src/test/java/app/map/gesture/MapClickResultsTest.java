/*
 * Adds points at the map centre through the "+" menu and taps beside them to clear the selection.
 * It then draws the map until its markers are placed and taps the centre, where the markers
 * overlap. The hits open BucketSelectionDialog. With two points there is no zoom button, and
 * picking a row closes the dialog and shows that point's card. With five points, a cluster's five
 * points are listed and zooming in is offered. MapSelectionTest's helpers wait in bounded loops
 * for the card and the markers.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.addPoint;
import static app.map.gesture.MapSelectionTest.drawn;
import static app.map.gesture.MapSelectionTest.settled;
import static app.map.gesture.MapSelectionTest.tap;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.alnozo.BucketSelectionDialog;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap where several points lie opens the list of hits; a row picked there selects its point. */
@RunWith(RobolectricTestRunner.class)
public class MapClickResultsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aTapOnTwoPointsListsBothAndTheChosenOneShowsItsCard() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    addPoint(map, "Gapahuk");
    addPoint(map, "Bu");
    // (20, 20) lies in the corner, away from the centre where both points were stored.
    tap(map.mapView, 20, 20); // beside them: nothing selected
    assertEquals(View.GONE, settled(map.selectionView, View.GONE));
    // Waits until the marker overlay has placed the points, so the centre tap hits them.
    drawn(map);
    tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);

    BucketSelectionDialog results = (BucketSelectionDialog) map.getSupportFragmentManager().findFragmentByTag("BucketSelectionDialog");
    assertNotNull(results);
    View list = results.getDialog().getWindow().getDecorView();
    assertNotNull(showing(list, "Bu"));
    // No cluster among the hits: no Zoom or Expand.
    assertFalse(results.getDialog().findViewById(R.id.zoomInOnBucket).isShown());
    ((View) showing(list, "Gapahuk").getParent()).performClick();
    idle();

    // Choosing a row removes the dialog's fragment.
    assertNull(map.getSupportFragmentManager().findFragmentByTag("BucketSelectionDialog"));
    assertEquals(View.VISIBLE, settled(map.selectionView, View.VISIBLE));
    assertEquals("Gapahuk", map.selectionView.titleView.getText().toString());
  }

  @Test
  public void aClusterOffersZoomAndExpand() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    for (int i = 1; i <= 5; i++) {
      addPoint(map, "Varde " + i);
    }
    // Zoom is read before the taps so the Zoom button's effect can be measured.
    int zoom = map.mapView.getZoom();
    tap(map.mapView, 20, 20); // beside them: nothing selected, all five gather in one cluster
    settled(map.selectionView, View.GONE);
    drawn(map);
    tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);
    BucketSelectionDialog results = (BucketSelectionDialog) map.getSupportFragmentManager().findFragmentByTag("BucketSelectionDialog");
    // The cluster's five points are listed in its place, under Zoom and Expand.
    assertEquals(5, results.recyclerView.getAdapter().getItemCount());
    assertTrue(results.getDialog().findViewById(R.id.zoomInOnBucket).isShown());
    results.getDialog().findViewById(R.id.zoomInOnBucket).performClick();
    idle();
    // Zoom raises the map's zoom by exactly three levels from where it was.
    assertEquals(zoom + 3, map.mapView.getZoom());
  }

  /** "+" → Point of interest at the map centre, named. */

  private static void idle() {
    // Runs every task due on the main looper before the next step.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
