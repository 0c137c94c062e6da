/*
 * Drives feature info from start to finish. It opens the map tabs through the drawer and turns the
 * harbours overlay on from the second tab. It waits until every overlay tile on screen has its
 * bitmap, then arms feature info from the toolbar and taps the middle of the map. The started HTML
 * activity is then polled for up to 10 seconds, sleeping between rounds so that work off the main
 * looper can finish.
 */
package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.viewpager.widget.ViewPager;
import app.callback2.StandIns;
import app.tiles.Tile;
import app.tiles.TileLayer;
import java.time.Duration;
import no.soldetec.ui.activities.HtmlActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * With the harbours overlay on, "feature info" in the toolbar and a tap on the overlay ask its
 * WMS server for the features at that pixel; the answer's page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TileGraphics.RegionDecoder.class, TileGraphics.BitmapCanvas.class})
public class FeatureInfoTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aTapOnTheOverlayOpensItsFeatureInfo() throws Exception {
    StandIns.start();
    MapActivity map = DrawerTest.tap("Map");
    ViewPager tabs = map.findViewById(R.id.viewpager);
    tabs.setCurrentItem(1);
    idle();
    MapChoiceTest.tap(tabs, 1, "uthavner");
    idle();
    // Feature info is only asked for once the overlay's tiles are loaded, so the tap lands on a
    // drawn overlay.
    assertTrue(overlayDrawn(map));

    map.actionToolbar.getMenu().performIdentifierAction(R.id.feature_info_menu, 0);
    // The tap goes to the view's centre. A down and an up 50 ms apart make one single tap.
    float x = map.mapView.getWidth() / 2f;
    float y = map.mapView.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // past the double-tap wait

    Intent page = null;
    // Polls every 20 ms for up to 10 s, idling the looper each round so that posted results run.
    // If no page starts, the failure message carries the latest toast text.
    for (long end = System.currentTimeMillis() + 10_000; page == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
      page = shadowOf(map).getNextStartedActivity();
    }
    assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), page);
    assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
    // The server's answer names the layer asked about.
    assertTrue(page.getStringExtra("html"), page.getStringExtra("html").contains("layer_153"));
  }

  /** Draws the map until every tile of the overlay on the screen has its image (at most 10 s). */
  private static boolean overlayDrawn(MapActivity map) throws InterruptedException {
    // An offscreen ARGB_8888 bitmap of the map view's size gives draw() a canvas, and drawing is
    // what requests the tiles.
    Canvas canvas = new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888));
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      map.mapView.draw(canvas);
      idle();
      // Starts false while no tile layer exists yet, so the loop keeps waiting. After that, each
      // layer must hold the uthavner tile with a decoded bitmap.
      boolean drawn = !map.mapView.baseMapOverlay.tilesByKey.isEmpty();
      for (Object layer : map.mapView.baseMapOverlay.tilesByKey.values()) {
        Tile tile = (Tile) ((TileLayer) layer).tilesByKey.get("uthavner");
        drawn &= tile != null && tile.bitmap != null;
      }
      if (drawn) {
        return true;
      }
    }
    // Timed out; the caller's assertTrue then fails.
    return false;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
