package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.map3.LegendFragment;
import no.soldetec.ApplicationController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info button shows the legends of the shown map layers in the side panel. */
@RunWith(RobolectricTestRunner.class)
public class LegendTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theInfoButtonShowsTheGuestHarbourLegend() {
    // The guest harbour layer was chosen earlier; the map shows it again at the start.
    ApplicationController.instance.preferences.edit().putString("selectedMapLayer", "uthavner").commit();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    assertEquals(View.VISIBLE, map.mapPanelHelper.getVisibility());

    map.mapPanelHelper.performClick();
    idle();

    assertEquals(View.VISIBLE, map.findViewById(R.id.rightPanel).getVisibility());
    LegendFragment legends = (LegendFragment) map.getSupportFragmentManager().findFragmentById(R.id.rightPanelContent);
    assertTrue(((TextView) legends.legendLayout.getChildAt(0)).getText().toString().contains("Guest harbours"));
    // The legend image (assets legends/legend_uthavner.png) is shown, its top half first.
    ImageView top = (ImageView) legends.firstImages.get(0);
    assertNotNull(((BitmapDrawable) top.getDrawable()).getBitmap());
    assertTrue(top.getGlobalVisibleRect(new Rect()));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
