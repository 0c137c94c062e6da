/*
 * Drives a new registration through the UI: the "+" button's menu opens the form list, the points
 * form is picked, and its registration panel is filled and submitted twice. First only the second
 * row is filled, and the test checks that nothing is stored and the panel stays open. Then the
 * name is filled, and it checks the stored point, its form row, and its position.
 */
package registration;

import static no.soldetec.norgeskart.Views.showing;
import static no.soldetec.norgeskart.Views.find;
import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import app.map.GeoPoint;
import app.mapbuttons.MapActionButton;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import java.util.ArrayList;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "+" menu's new registration: pick a form, fill its rows, register; a required field left empty
 * stops the registration, and once filled the object is stored at the map centre. (The app's own forms
 * require nothing; the name is made required here as a server form's column would be.)
 */
@RunWith(RobolectricTestRunner.class)
public class NewRegistrationTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aFormFilledInFromThePlusMenuIsStoredAtTheMapCentre() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    // Marked required on the app's shared metadata before the form is opened, so the first
    // register press below is refused.
    ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("poi_form").getField("poi_name").setRequired(true);
    // Read before any clicks, to compare with the stored point's coordinates at the end.
    GeoPoint centre = map.mapView.getMapCenterLatLon();
    MapActionButton plus = find(map.getWindow().getDecorView(), MapActionButton.class);
    plus.performClick();
    idle();
    showing(plus.menu, map.getString(R.string.tool_forms)).performClick();
    idle();

    Dialog forms = ShadowDialog.getLatestDialog();
    assertNotNull(showing(forms.getWindow().getDecorView(), map.getString(R.string.new_registration)));
    ListView list = find(forms.getWindow().getDecorView(), ListView.class);
    int position = positionOf(list, map.getString(R.string.meta_pois));
    // Position stands in for both the row index and the item id.
    list.performItemClick(list.getChildAt(position), position, position);
    idle();

    View panel = map.findViewById(R.id.rightPanelContent);
    TableLayout rows = panel.findViewById(R.id.table);
    assertNotNull(showing(rows, map.getString(R.string.meta_name)));
    assertNotNull(showing(rows, map.getString(R.string.meta_category)));
    ((EditText) rows.getChildAt(1).findViewById(R.id.valueTV)).setText("Ved vannet");
    // Only row 1 (stored as poi_description) is filled here; row 0, the name, is still empty.
    panel.findViewById(R.id.RegisterButton).performClick();
    idle();
    // A refused registration shows a toast naming the empty field, leaves the panel's fragment in
    // place and stores no point.
    assertEquals(map.getString(R.string.registration_value_in_1_required, map.getString(R.string.meta_name)), ShadowToast.getTextOfLatestToast());
    assertNotNull(map.getSupportFragmentManager().findFragmentByTag("RegistrationFragment"));
    assertEquals(0, PointDao.getInstance().queryPoints("SELECT * FROM points", new String[0]).size());

    ((EditText) rows.getChildAt(0).findViewById(R.id.valueTV)).setText("Gapahuk");
    panel.findViewById(R.id.RegisterButton).performClick();
    idle();

    // Once the name is filled, the panel's fragment is removed.
    assertNull(map.getSupportFragmentManager().findFragmentByTag("RegistrationFragment"));
    ArrayList<Poi> stored = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {"Gapahuk"});
    assertEquals(1, stored.size());
    RegistrationsDao poiForms = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider("poi_form");
    // The form's row is tied to the point by shapeid, which equals the stored point's id.
    try (Cursor row = poiForms.queryCursor("shapeid = " + stored.get(0).id, null)) {
      assertTrue(row.moveToFirst());
      assertEquals("Ved vannet", row.getString(row.getColumnIndexOrThrow("poi_description")));
    }
    // With no pan or zoom in between, the stored point sits at the centre read at the start,
    // within 1e-6.
    assertEquals(centre.coordinate.y, stored.get(0).locationInfo.coordinate.y, 1e-6);
    assertEquals(centre.coordinate.x, stored.get(0).locationInfo.coordinate.x, 1e-6);
  }

  /**
   * Items are compared by their string form; a missing form fails the test with its name.
   */
  private static int positionOf(ListView list, String item) {
    for (int i = 0; i < list.getCount(); i++) {
      if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
        return i;
      }
    }
    throw new AssertionError("no form " + item);
  }

  /**
   * Runs what each click posted to the main looper before the test looks at the screen.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
