/*
 * Opens the registration list screen for the point form with one stored point, taps that point's
 * row and checks that the screen finishes and hands the point's id back in its result. The intent
 * carries the table name, title and point-shape ordinal that the screen reads. The list fragment
 * is taken from the fragment manager once setup has run. settle() is called after setup and again
 * after the tap, so the list's rows and the result exist before they are read.
 */
package app.category;

import static app.category.MyDataTest.addPoint;
import static app.category.MyDataTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.list.DataRowViewHolder;
import app.markers.Poi;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.activities.DigiThemeRegistrationListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The registration list on its own screen (as the map opens a registration's children or media): a tapped row ends the
 * screen with the registration to show on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationListActivityTest {

  @After
  public void settleTiles() throws InterruptedException {
    // After each test, tile work started by the map is settled so it does not carry on into the
    // next test.
    TileWork.settle();
  }

  @Test
  public void aTappedRowIsHandedBackToBeShownOnTheMap() throws Exception {
    Poi varde = addPoint("Varde");
    Intent open = new Intent().putExtra("DataTable", "poi_form").putExtra("Title", "Points of interest")
        .putExtra("Shape", Form.Shape.point.ordinal());
    ActivityController<DigiThemeRegistrationListActivity> controller =
        Robolectric.buildActivity(DigiThemeRegistrationListActivity.class, open).setup();
    DigiThemeRegListFragment list = (DigiThemeRegListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    settle();

    ((DataRowViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0)).titleLayout.performClick();
    settle();

    assertTrue(controller.get().isFinishing());
    assertEquals(901, shadowOf(controller.get()).getResultCode());
    // -1 is what getLongExtra returns when "ShapeId" is absent, so a missing extra fails the
    // comparison with the point's id.
    assertEquals(varde.id, shadowOf(controller.get()).getResultIntent().getLongExtra("ShapeId", -1));
    controller.pause().stop().destroy();
  }
}
