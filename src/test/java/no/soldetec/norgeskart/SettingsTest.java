/*
 * Each test reaches the settings list through DrawerTest.tap. It then uses open to click a row by
 * its text, check that the started intent names the expected page class, build that page and
 * require its content frame to have children. The tap helper looks for an exact text match in the
 * whole view tree of each row and fails the test if no row matches. The first test ticks a
 * preference and checks its effect on a newly built search screen. The second changes a graphics
 * preference and checks the marker overlay after the same map is paused and resumed.
 */
package no.soldetec.norgeskart;

import static no.soldetec.norgeskart.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.map.buttons.StatusButton;
import no.soldetec.ui.activities.AddressSearchActivity;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.activities.settings.AboutUsActivity;
import no.soldetec.ui.activities.settings.CreditsActivity;
import no.soldetec.ui.activities.settings.GeneralSettingsActivity;
import no.soldetec.ui.activities.settings.LocationSettingsActivity;
import no.soldetec.ui.activities.settings.MapGraphicsSettingsActivity;
import no.soldetec.ui.activities.settings.MapTextSettingsActivity;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import no.soldetec.ui.activities.settings.TermsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings list (drawer) opens each of its pages; a setting changed on a page is what the app then does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void eachRowOpensItsPageAndAChangedSettingIsUsed() {
    MapActivity map = DrawerTest.tap("Settings");
    SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    ListView rows = settings.findViewById(android.R.id.list);

    open(settings, rows, "General", GeneralSettingsActivity.class);
    open(settings, rows, "Buttons and graphics", MapGraphicsSettingsActivity.class);
    open(settings, rows, "Text and units", MapTextSettingsActivity.class);
    open(settings, rows, "GPS and location", LocationSettingsActivity.class);
    open(settings, rows, "Terms of use", TermsActivity.class);
    open(settings, rows, "Privacy policy", HtmlActivity.class);
    open(settings, rows, "About", AboutUsActivity.class);
    open(settings, rows, "Credits", CreditsActivity.class);

    // General: "show property search" is ticked; the search screen then shows the property fields.
    Activity general = open(settings, rows, "General", GeneralSettingsActivity.class);
    ListView prefs = general.findViewById(android.R.id.list);
    // The preference row is matched by its title string resource, so the test follows the app's
    // own wording.
    tap(prefs, general.getString(R.string.pref_showEstateSearch));
    find(map.getWindow().getDecorView(), StatusButton.class).performClick();
    AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    assertEquals(View.VISIBLE, search.findViewById(R.id.estateNoView).getVisibility());
  }

  @Test
  public void hidingPointsOfInterestReachesTheMapWhenItComesBack() {
    // The controller is kept so that this same map instance can be paused and resumed later.
    // DrawerTest.tap is given this map instead of building its own.
    org.robolectric.android.controller.ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
    MapActivity map = DrawerTest.tap(controller.get(), "Settings");
    SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    Activity graphics = open(settings, settings.findViewById(android.R.id.list), "Buttons and graphics", MapGraphicsSettingsActivity.class);
    tap(graphics.findViewById(android.R.id.list), graphics.getString(R.string.pref_showPOIs));
    // The overlay is checked only after the pause and resume cycle, which is when the test expects
    // the changed preference to be taken up.
    controller.pause().resume();
    assertEquals(false, map.markerOverlay.showPois);
  }

  /** Taps the row and starts the page it asks for, which must show. */
  private static Activity open(SettingsListActivity settings, ListView rows, String title, Class<? extends Activity> page) {
    tap(rows, title);
    Intent started = shadowOf(settings).getNextStartedActivity();
    // The row title serves as the assertion message, so a failure names the row that opened the
    // wrong page.
    assertEquals(title, page.getName(), started.getComponent().getClassName());
    Activity shown = Robolectric.buildActivity(page, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // Requires at least one child in the page's content frame, meaning the page put up some
    // layout.
    assertTrue(title, ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
    return shown;
  }

  private static void tap(ListView list, String text) {
    for (int position = 0; position < list.getCount(); position++) {
      if (shows(list.getAdapter().getView(position, null, list), text)) {
        // The item id is taken from the adapter, so click listeners that use it receive the real
        // value.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  /**
   * Looks for an exact text match anywhere in the subtree and stops descending once it finds one.
   */
  private static boolean shows(View v, String text) {
    boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
    for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      found = shows(((ViewGroup) v).getChildAt(i), text);
    }
    return found;
  }
}
