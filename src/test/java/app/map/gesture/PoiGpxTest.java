/*
 * Runs the waypoint export and import path end to end under Robolectric. A waypoint is saved
 * through the map's point form, the waypoint list is opened from the map menu, and its "Export /
 * import" item starts the export screen, which writes a GPX file and reads it back. Robolectric
 * starts none of these screens itself, so each activity is built from the intent the previous one
 * started. The main looper is idled between steps so that posted work runs before the next
 * assertion.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.pointForm;
import static no.soldetec.norgeskart.Views.find;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import app.dialog.WaypointDialog;
import app.map.GeoPoint;
import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.activities.ExportPoisActivity;
import no.soldetec.ui.activities.PoiListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The waypoint list's export/import screen writes the waypoints to a GPX file and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class PoiGpxTest {

  /**
   * Runs after every test in this class, so tile work begun by the map activity is left to
   * TileWork.settle before the next test.
   */
  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void writesTheWaypointsToGpxAndImportsThem() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    // The looper is idled before the centre is set, so the activity's posted setup work has
    // already run.
    idle();
    map.mapView.setMapCenter(new GeoPoint(61.25, 10.5), false, false);
    WaypointDialog dialog = pointForm(map, "Gapahuk");
    dialog.descriptionField.setText("Ved vannet");
    // The OK click saves the waypoint at the current map centre, and the idle lets the posted save
    // finish before the menu is used.
    dialog.okButton.performClick();
    idle();

    // Map menu → Waypoints → Export / import
    map.actionToolbar.getMenu().performIdentifierAction(R.id.waypoint_list_menu, 0);
    // The list screen is built from the intent the map menu started, because Robolectric only
    // records that intent.
    PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    // A plain idle would not be enough here, because the options menu is read only after the next
    // frame is built.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the action bar builds its menu on the next frame
    Menu menu = shadowOf(list).getOptionsMenu();
    // The item is matched by its title, not by an id. If no title matches, nothing is started and
    // the next step has no intent to build the export screen from.
    for (int i = 0; i < menu.size(); i++) {
      if ("Export / import".contentEquals(menu.getItem(i).getTitle())) {
        list.onOptionsItemSelected(menu.getItem(i));
      }
    }
    Intent opened = shadowOf(list).getNextStartedActivity();
    ExportPoisActivity screen = Robolectric.buildActivity(ExportPoisActivity.class, opened).setup().get();

    // Export: the name gets ".gpx", the file holds the waypoint.
    screen.fileNameView.setText("turer");
    screen.findViewById(R.id.exportGPXButton).performClick();
    File file = new File(screen.pathView.getText().toString(), "turer.gpx");
    String gpx = "";
    // Polls for up to 10 s, every 20 ms, idling the looper on each pass, until the file holds the
    // closing "</gpx>" tag. A file that is missing or only partly written reads as not done,
    // because the export can finish after the click returns.
    for (long end = System.currentTimeMillis() + 10000; !gpx.contains("</gpx>") && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
      gpx = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
    // The name typed as "turer" comes back with ".gpx" added by the export.
    assertEquals("turer.gpx", screen.fileNameView.getText().toString());
    // The coordinates 61.25/10.5 are the map centre set before the form was filled, and the name
    // and description are the ones entered in the form.
    assertTrue(gpx, gpx.contains("<wpt lat=\"61.25\" lon=\"10.5\"><name>Gapahuk</name><desc>Ved vannet</desc>"));

    // Import of the same file, picked in the file chooser: the count is shown and the waypoint is stored once more.
    screen.fileNameView.setText("");
    screen.findViewById(R.id.fileButton).performClick();
    idle();
    // The chooser's rows are the ListView inside the most recently shown dialog.
    ListView files = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    for (int i = 0; i < files.getChildCount(); i++) {
      if (showing(files.getChildAt(i), "turer.gpx") != null) {
        files.performItemClick(files.getChildAt(i), i, files.getItemIdAtPosition(i));
      }
    }
    assertEquals("turer.gpx", screen.fileNameView.getText().toString());
    screen.findViewById(R.id.importGPXButton).performClick();
    idle();
    assertNotNull(showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Imported points 1"));
    list.onResume();
    // The list is resumed so that it reloads. Two rows are expected: the waypoint saved earlier
    // plus the copy the import stored.
    assertEquals(2, list.getListView().getAdapter().getCount());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
