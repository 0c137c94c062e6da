/*
 * Builds the map screen, then draws its map view onto an offscreen 320×470 canvas again and again,
 * draining the main looper each time, until some base-map tile layer holds a loaded image. It
 * gives up after 100 rounds.
 */
package no.soldetec.norgeskart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import app.callback2.StandIns;
import app.tiles.TileLayer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drawing the map screen fetches its base map's tiles from the tile server. */
@RunWith(RobolectricTestRunner.class)
public class MapTilesTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void drawingTheMapFetchesTiles() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    boolean loaded = false;
    // Each round sleeps 100 ms so that loading can progress, which bounds the wait at about ten
    // seconds before the assertion fails.
    for (int i = 0; i < 100 && !loaded; i++) {
      map.mapView.draw(canvas);
      Thread.sleep(100);
      // Idling after the sleep runs whatever was posted to the main looper meanwhile, before the
      // layers are inspected.
      shadowOf(Looper.getMainLooper()).idle();
      for (Object layer : map.mapView.baseMapOverlay.tilesByKey.values()) {
        // state 5: the tile's image is loaded
        loaded |= ((TileLayer) layer).currentTile.state == 5 && ((TileLayer) layer).currentTile.bitmap != null;
      }
    }
    assertTrue(loaded);
  }
}
