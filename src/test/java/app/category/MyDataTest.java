/*
 * Tests the drawer's My data screens through static helpers that EditRegistrationTest also
 * imports. addPoint builds a MapActivity and adds a point of interest through the "+" menu and
 * WaypointDialog. myData() opens My data from the drawer and stores that activity in the static
 * map field, which top() and several tests read afterwards. row finds a list row by its shown
 * title, and onMap queries the point store with the visible tables. idle() and settle() drive the
 * main looper while background loads finish. Row titles carry counts, so each test's expected
 * titles depend on how many points it added.
 */
package app.category;

import static no.soldetec.norgeskart.Views.find;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.dialog.StoreGpxDialog;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowActivity;
import java.time.Duration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import app.dialog.WaypointDialog;
import app.markers.Poi;
import app.mapbuttons.MapActionButton;
import app.storage2.PointDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.DrawerTest;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's "My data": the forms with their counts and map visibility, the categories of a
 * built-in form with theirs, and the registrations of one category.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aFormsBoxTakesItsPointsOffTheMapAndIsKept() throws Exception {
    addPoint("Varde");
    View row = row(myData().listView, "Points of interest (1)");
    CheckBox box = row.findViewById(R.id.visibilityCHB);
    assertTrue(box.isChecked());
    assertEquals(1, onMap().size());

    // Unchecking the form's box drops its point from the map query and removes "poi_form" from the
    // enabledPoiCategories preference. A freshly opened My data then shows the box unchecked.
    box.performClick();
    idle();

    assertEquals(0, onMap().size());
    assertFalse(ApplicationController.instance.preferences.getString("enabledPoiCategories", "").contains("poi_form"));
    CheckBox again = row(myData().listView, "Points of interest (1)").findViewById(R.id.visibilityCHB);
    assertFalse(again.isChecked());
  }

  @Test
  public void aCategoryCountsItsPointsAndItsBoxHidesThem() throws Exception {
    Poi varde = addPoint("Varde");
    row(myData().listView, "Points of interest (1)").findViewById(R.id.titleTV).performClick();
    MyDataCategoryFragment categories = top(MyDataCategoryFragment.class);
    settle();
    assertEquals("Points of interest", categories.toolbar.getTitle().toString());
    // The Camping row exists with a count of zero, so categories are listed even when they are
    // empty.
    assertNotNull(row(categories.listView, "Camping (0)"));

    ((CheckBox) row(categories.listView, "Uncategorized (1)").findViewById(R.id.visibilityCHB)).performClick();
    idle();

    assertFalse(PointDao.getInstance().findById(varde.id).visible);
    assertEquals(0, onMap().size());
    // The first category item is taken to be Uncategorized, and the next line asserts it.
    CategoryItem uncategorized = categories.categoryItems.get(0);
    assertEquals("Uncategorized (1)", uncategorized.title);
    // The visibility preference key is the form's table name followed by the category code; its
    // default of true means a missing key reads as visible.
    assertFalse(ApplicationController.instance.preferences.getBoolean("poi_form" + uncategorized.code, true));
  }

  @Test
  public void addingACategoryNeedsASubscription() throws Exception { // The POI category dialog's gate
    // No point was added in this test, so the count is 0.
    row(myData().listView, "Points of interest (0)").findViewById(R.id.titleTV).performClick();
    MyDataCategoryFragment categories = top(MyDataCategoryFragment.class);
    settle();
    // The row count is taken before the press, to show afterwards that nothing was added.
    int shown = categories.listView.getCount();

    categories.adminCategoriesButton.performClick();
    idle();

    // Here map is the static field that myData() set.
    assertEquals(map.getString(R.string.pro_subscription_required), ShadowToast.getTextOfLatestToast());
    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
    assertEquals(shown, categories.listView.getCount());
  }

  @Test
  public void theCategoryScreensMenuStoresItsPointsAsGpx() throws Exception {
    addPoint("Varde");
    row(myData().listView, "Points of interest (1)").findViewById(R.id.titleTV).performClick();
    MyDataCategoryFragment categories = top(MyDataCategoryFragment.class);
    settle();
    // The store item is run by its id without opening the menu.
    categories.toolbar.getMenu().performIdentifierAction(R.id.action_store_file, 0);
    idle();
    StoreGpxDialog name = (StoreGpxDialog) map.getSupportFragmentManager().findFragmentByTag("StoreGpxDialog");
    name.fileNameEdit.setText("punkter");
    name.storeButton.performClick();
    idle();

    // The store step asks for a document through ACTION_CREATE_DOCUMENT, titled with the entered
    // name plus ".gpx".
    ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
    assertEquals("punkter.gpx", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
    File gpx = new File(map.getCacheDir(), "punkter.gpx");
    // The result hands back a file uri in the cache directory, so the GPX is written to a real
    // file.
    shadowOf(map).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
    // The write runs in the background, so this polls until the file exists and contains the
    // closing tag. Each settle() takes about 300 ms, so 300 rounds wait about 90 s at most.
    for (int i = 0; i < 300 && !(gpx.isFile() && new String(Files.readAllBytes(gpx.toPath())).contains("</gpx>")); i++) {
      settle();
    }
    assertTrue(new String(Files.readAllBytes(gpx.toPath()), "UTF-8").contains("<name>Varde</name>"));
  }

  @Test
  public void aCategorysListShowsItsRegistrationsFilteredByName() throws Exception {
    addPoint("Varde");
    addPoint("Gapahuk");
    row(myData().listView, "Points of interest (2)").findViewById(R.id.titleTV).performClick();
    settle();
    row(top(MyDataCategoryFragment.class).listView, "Uncategorized (2)").findViewById(R.id.titleTV).performClick();
    DigiThemeRegListFragment list = top(DigiThemeRegListFragment.class);
    settle();
    assertEquals("Uncategorized", list.toolbar.getTitle().toString());
    assertEquals(2, list.recyclerView.getAdapter().getItemCount());

    ((EditText) list.getView().findViewById(R.id.nameFilterTV)).setText("gap");
    settle();
    // Advancing the clock 20 ms lets the list lay out the rows the filter left.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out its new rows

    // "gap" matches "Gapahuk" despite the different case, so one row remains.
    assertEquals(1, list.recyclerView.getAdapter().getItemCount());

    assertNull(showing(list.recyclerView, "Varde"));
    assertNotNull(showing(list.recyclerView, "Gapahuk"));
  }

  /** A point of interest named {@code name} at the map centre, through the "+" menu. */
  static Poi addPoint(String name) {
    // Each call builds its own MapActivity; the point goes to PointDao, which the later activities
    // read.
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    MapActionButton plus = find(map.getWindow().getDecorView(), MapActionButton.class);
    plus.performClick();
    idle();
    showing(plus.menu, map.getString(R.string.tool_poi)).performClick();
    idle();
    WaypointDialog dialog = (WaypointDialog) map.getSupportFragmentManager().findFragmentByTag("WaypointDialog");
    dialog.nameField.setText(name);
    dialog.okButton.performClick();
    idle();
    // The first stored point with this name is returned; if none is stored, get(0) throws.
    return PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {name}).get(0);
  }

  /**
   * This stays null until myData() runs, so top() and tests that read map need myData() first.
   */
  static MapActivity map;

  static MyDataFragment myData() throws InterruptedException {
    map = DrawerTest.tap("My data");
    MyDataFragment myData = (MyDataFragment) map.getSupportFragmentManager().findFragmentByTag("MyDataFragment");
    settle();
    return myData;
  }

  /** The fragment shown on top of the map's side panel. */
  static <T extends Fragment> T top(Class<T> type) {
    idle();
    // The last fragment in the manager's list is taken as the top one; if it is of another type,
    // the cast throws ClassCastException.
    java.util.List<Fragment> shown = map.getSupportFragmentManager().getFragments();
    return type.cast(shown.get(shown.size() - 1));
  }

  /** The points the map's point layer loads: its query over the visible tables, anywhere. */
  static java.util.ArrayList onMap() {
    // The result follows visiblePoi, so a hidden form or category drops out of the count.
    return ApplicationController.instance.getServiceRegistry().pointStore.queryPois("",
        ApplicationController.instance.getServiceRegistry().visiblePoi);
  }

  static View row(ListView list, String title) {
    View text = showing(list, title);
    // The title is the failure message, so a missing row is named in the error.
    assertNotNull(title, text);
    return (View) text.getParent();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the screen's background counts and loads (AsyncTask) end and post their results. */
  static void settle() throws InterruptedException {
    // Ten rounds of idle plus a 30 ms sleep give about 300 ms of background time; the last idle
    // runs whatever was posted during the final sleep.
    for (int i = 0; i < 10; i++) {
      idle();
      Thread.sleep(30);
    }
    idle();
  }
}
