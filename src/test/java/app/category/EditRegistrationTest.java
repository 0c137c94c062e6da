/*
 * Builds on MyDataTest's static helpers and its shared map field. addPoint stores a point,
 * openList walks from My data down to the category's registration list, and rowMenu opens a row's
 * popup menu and picks an item. The edit goes through WaypointDialog and is checked both in
 * PointDao and in the poi_form registration record. The deletion is confirmed through the latest
 * AlertDialog. settle() follows each step because counts and loads finish in the background.
 */
package app.category;

import static app.category.MyDataTest.addPoint;
import static app.category.MyDataTest.myData;
import static app.category.MyDataTest.onMap;
import static app.category.MyDataTest.row;
import static app.category.MyDataTest.settle;
import static app.category.MyDataTest.top;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupMenu;
import app.dialog.WaypointDialog;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A stored point of interest is edited from its row's menu in "My data" (the app edits its own points
 * in the waypoint dialog), and deleted from it: the row, the point and its mark on the map go.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRegistrationTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void anEditedNameIsStoredAndADeletedPointLeavesListAndMap() throws Exception {
    Poi varde = addPoint("Varde");
    DigiThemeRegListFragment list = openList();
    rowMenu(list, "Varde", R.id.action_edit);
    // MyDataTest.map is set by myData() inside openList, so this lookup depends on openList having
    // run first.
    WaypointDialog form = (WaypointDialog) MyDataTest.map.getSupportFragmentManager().findFragmentByTag("WaypointDialog");
    assertEquals("Varde", form.nameField.getText().toString());
    form.nameField.setText("Stor varde");
    form.okButton.performClick();
    settle();

    assertEquals("Stor varde", PointDao.getInstance().findById(varde.id).name);
    // The new name lands both in the point table and in the form's record under "poi_name".
    assertEquals("Stor varde", registration(varde).getString("poi_name"));
    // The list is opened again from My data, so it shows the stored state after the edit.
    list = openList();
    assertNotNull(showing(list.recyclerView, "Stor varde"));

    rowMenu(list, "Stor varde", R.id.action_delete);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();

    assertNull(PointDao.getInstance().findById(varde.id));
    assertNull(registration(varde));
    // After the deletion, no point is left for the map's layer and the list has no rows.
    assertEquals(0, onMap().size());
    assertEquals(0, list.recyclerView.getAdapter().getItemCount());
  }

  /** The point's row in the form's table. */
  private static Record registration(Poi point) {
    // The record is looked up with the point's id as its shape id.
    return RegistrationsDao.getDao("poi_form").findByShapeId(point.id);
  }

  /** My data → Points of interest → Uncategorized. */
  private static DigiThemeRegListFragment openList() throws InterruptedException {
    // The row titles carry their counts, so "(1)" requires exactly one stored point; with any
    // other count, row() fails its assertNotNull.
    row(myData().listView, "Points of interest (1)").findViewById(R.id.titleTV).performClick();
    settle();
    row(top(MyDataCategoryFragment.class).listView, "Uncategorized (1)").findViewById(R.id.titleTV).performClick();
    DigiThemeRegListFragment list = top(DigiThemeRegListFragment.class);
    settle();
    return list;
  }

  /** Opens the menu of the row showing {@code title} and picks {@code item}. */
  private static void rowMenu(DigiThemeRegListFragment list, String title, int item) throws InterruptedException {
    ((View) showing(list.recyclerView, title).getParent()).findViewById(R.id.menuButton).performClick();
    // The popup's item listener is invoked directly with the item found by id, instead of clicking
    // the item's view.
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    settle();
  }
}
