/*
 * Starts the map activity, finds the scale button by walking the decor view tree, and drives its
 * menu through choose: click the button, idle, click the chosen label, idle. Item 0 leads to the
 * opacity card and item 1 to the scaler. For each, the test checks that the slider is on screen,
 * that a slider change reaches the map view and its label text, and that its close button hides
 * it. Idling the main looper after every click lets posted UI work run before the next check.
 */
package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import app.map.buttons.ScaleMapButton;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The opacity and scaling button's menu opens the opacity card and the symbol scaler. */
@RunWith(RobolectricTestRunner.class)
public class OpacityScalingTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void opacityAndScalingChangeHowTheMapIsDrawn() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    ScaleMapButton button = find(map.getWindow().getDecorView());
    assertTrue(button.isShown());

    // Opacity: the card shows; its slider sets the opacity of lines and areas.
    choose(button, 0);
    // getGlobalVisibleRect returns true only when some part of the slider is visible on screen, a
    // stronger check than isShown.
    assertTrue(map.opacityView.opacitySlider.getGlobalVisibleRect(new Rect()));
    assertTrue("the map stays in sight behind the card", map.mapView.isShown());
    map.opacityView.opacitySlider.setValue(40);
    assertEquals("Opacity 40%", map.opacityView.opacityText.getText().toString());
    assertEquals(40, map.mapView.overlayOpacity);
    map.opacityView.findViewById(R.id.closeButton).performClick();
    assertFalse(map.opacityView.isShown());

    // Scaling: the scaler shows; its slider scales the symbols for good, reset goes back to 1.
    choose(button, 1);
    assertTrue(map.scalerView.scalingSlider.getGlobalVisibleRect(new Rect()));
    map.scalerView.scalingSlider.setValue(2f);
    // The delta is 0 because the slider value 2f is expected to reach the map view unchanged.
    assertEquals(2f, map.mapView.getPermanentScaleFactor(), 0f);
    assertEquals("Scaling 2.0x", map.scalerView.scalingText.getText().toString());
    map.scalerView.findViewById(R.id.resetButton).performClick();
    assertEquals(1f, map.mapView.getPermanentScaleFactor(), 0f);
    map.scalerView.findViewById(R.id.closeButton).performClick();
    assertFalse(map.scalerView.isShown());
  }

  /** Opens the button's menu and taps the item's label. */
  private static void choose(ScaleMapButton button, int item) {
    button.performClick();
    idle();
    ((View) button.scaleMenu.labelViews.get(item)).performClick();
    idle();
  }

  /**
   * Searches depth first in child order and returns the first ScaleMapButton found. It returns
   * null if the tree has none, in which case the caller's isShown throws a NullPointerException.
   */
  private static ScaleMapButton find(View v) {
    if (v instanceof ScaleMapButton) {
      return (ScaleMapButton) v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        ScaleMapButton found = find(((ViewGroup) v).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
