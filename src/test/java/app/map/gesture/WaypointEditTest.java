/*
 * Adds a waypoint at 61.0/10.0, selects it, and opens its WaypointDialog from the card's menu to
 * change the name, description and category. It checks the MGRS fields and the rule that an
 * emptied MGRS zone keeps the format from changing. It then enters 61° 30.000' in degrees and
 * decimal minutes, saves, and polls the points table until the stored row has the new latitude.
 * Finally the dialog is opened again to confirm the stored values come back.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.addPoint;
import static app.map.gesture.MapSelectionTest.tapOnCentre;
import static app.map.gesture.MapSelectionTest.settled;
import static app.map.gesture.MapSelectionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.dialog.WaypointDialog;
import app.map.GeoPoint;
import app.markers.Poi;
import app.storage2.PointDao;
import java.time.Duration;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A waypoint's card menu edits its name, description, category and position (in degrees and minutes). */
@RunWith(RobolectricTestRunner.class)
public class WaypointEditTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void editsAWaypointAndMovesIt() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    // This position sets the MGRS zone 32 and band V expected below: 10°E lies in zone 32
    // (6°–12°E), and 61°N lies in band V (56°–64°N).
    map.mapView.setMapCenter(new GeoPoint(61.0, 10.0), false, false);
    addPoint(map, "Gapahuk");
    // A tap away from the point comes first, then tapOnCentre, whose result must be View.VISIBLE
    // for the card to be open.
    tap(map.mapView, 20, 20);
    assertEquals(View.VISIBLE, tapOnCentre(map));

    map.selectionView.findViewById(R.id.menuButton).performClick();
    map.selectionView.actionMenu.editButton.performClick();
    idle();
    // The dialog is found by its fragment tag, "WaypointDialog".
    WaypointDialog edit = (WaypointDialog) map.getSupportFragmentManager().findFragmentByTag("WaypointDialog");
    assertEquals("Gapahuk", edit.nameField.getText().toString());
    edit.nameField.setText("Gapahuk ved vannet");
    edit.descriptionField.setText("Plass til fire");
    // Category index 2 is checked again after the dialog is reopened.
    edit.categorySpinner.setSelection(2);
    // Each format the spinner names shows its own fields: MGRS its grid zone and square.
    for (int i = 0; i < edit.locationSpinner.getCount(); i++) {
      if ("MGRS".contentEquals((CharSequence) edit.locationSpinner.getItemAtPosition(i))) {
        edit.locationSpinner.setSelection(i);
      }
    }
    idle();
    assertEquals(View.VISIBLE, edit.mgrsLayout.getVisibility());
    // The zone field and the square letters are read together as one string.
    assertEquals("32VNN", edit.mgrsZone.getText().toString() + edit.mgrsLetters.getText());
    // An empty MGRS zone keeps the MGRS fields when another format is picked.
    int mgrs = edit.locationSpinner.getSelectedItemPosition();
    edit.mgrsZone.setText("");
    // With the zone empty, the switch to index 1 is expected to leave the spinner on MGRS.
    edit.locationSpinner.setSelection(1);
    idle();
    assertEquals(mgrs, edit.locationSpinner.getSelectedItemPosition());
    assertEquals(View.VISIBLE, edit.mgrsLayout.getVisibility());
    // Once the zone is restored, the same switch to degrees and decimal minutes goes through.
    edit.mgrsZone.setText("32");
    edit.locationSpinner.setSelection(1); // degrees and decimal minutes
    idle();
    edit.latDmDegrees.setText("61");
    // 61° plus 30.000/60 of a degree gives the 61.5° checked below.
    edit.latDmMinutes.setText("30.000");
    edit.okButton.performClick();
    // Idles 2 s of looper time so that the save and any delayed map move can run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    // The point is written on the point controller's worker thread.
    List<Poi> stored = null;
    // Polls for up to 5 s. A latitude above 61.4 tells the edited row apart from one still at
    // 61.0, and the loop ends when exactly one such row exists.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      stored = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {"Gapahuk ved vannet"});
      if (stored.size() == 1 && stored.get(0).locationInfo.getLatitude() > 61.4) {
        break;
      }
    }
    assertEquals(1, stored.size());
    assertEquals(61.5, stored.get(0).locationInfo.getLatitude(), 1e-6);
    // Only the latitude was edited, so the longitude stays 10.0.
    assertEquals(10.0, stored.get(0).locationInfo.getLongitude(), 1e-4);
    // The map centre is expected to follow the point to 61.5.
    assertEquals(61.5, map.mapView.getMapCenterLatLon().getLatitude(), 1e-4);

    // Opened again, the dialog shows what was stored.
    assertEquals(View.VISIBLE, settled(map.selectionView, View.VISIBLE));
    map.selectionView.findViewById(R.id.menuButton).performClick();
    map.selectionView.actionMenu.editButton.performClick();
    idle();
    edit = (WaypointDialog) map.getSupportFragmentManager().findFragmentByTag("WaypointDialog");
    assertEquals("Gapahuk ved vannet", edit.nameField.getText().toString());
    assertEquals("Plass til fire", edit.descriptionField.getText().toString());
    assertEquals(2, edit.categorySpinner.getSelectedItemPosition());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
