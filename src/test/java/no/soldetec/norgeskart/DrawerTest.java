package no.soldetec.norgeskart;

import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import app.bratevel.MultipleLoginDialog;
import app.map3.MapTabsFragment;
import bratevel.GarveTorTabFragment;
import info.HelpFragment;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.settings.SettingsListActivity;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each item of the navigation drawer opens its screen. The list is longer than the screen
 * (13 rows, 8 laid out), so a row below the fold is scrolled to before it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void eachItemOpensItsScreen() {
    assertPanel("Sign in", MultipleLoginDialog.class, "MultipleLogInDialogFragment");
    assertPanel("Subscriptions", SubscriptionListFragment.class, "SubscriptionListFrg");
    assertPanel("Map", MapTabsFragment.class, "MapTabsFragment");
    assertPanel("My data", MyDataFragment.class, "MyDataFragment");
    assertPanel("GarveTor", GarveTorTabFragment.class, "GarveTorTabFragment");
    assertPanel("Help", HelpFragment.class, "HelpFragment");

    assertEquals(SettingsListActivity.class.getName(), started(tap("Settings")).getComponent().getClassName());
    assertEquals("market://details?id=no.soldetec.norgeskart", started(tap("Rate the app")).getDataString());
    assertEquals("https://www.facebook.com/examplepage", started(tap("Follow us on Facebook")).getDataString());
    Intent share = started(tap("Share the app"));
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

    tap("Feedback");
    boolean reportIssue = false;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      reportIssue |= dialog.isShowing() && showing(dialog.getWindow().getDecorView(), "Report issue") != null;
    }
    assertTrue(reportIssue);
  }

  /** The map screen closed and opened again builds a new drawer; the old one's app-wide listeners go with it. */
  @Test
  public void aClosedScreenLeavesNoDrawerListenerBehind() {
    ActivityController<MapActivity> first = Robolectric.buildActivity(MapActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    int listeners = ApplicationController.instance.getServiceRegistry().backendListeners.size();

    first.pause().stop().destroy();
    Robolectric.buildActivity(MapActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(listeners, ApplicationController.instance.getServiceRegistry().backendListeners.size());
  }

  private static void assertPanel(String item, Class<? extends Fragment> screen, String tag) {
    Fragment opened = tap(item).getSupportFragmentManager().findFragmentByTag(tag);
    assertTrue(item, screen.isInstance(opened) && opened.isAdded());
  }

  private static Intent started(MapActivity map) {
    return shadowOf(map).getNextStartedActivity();
  }

  /** Starts the map screen and taps the drawer row that shows the text, scrolling the list to it. */
  public static MapActivity tap(String item) {
    return tap(Robolectric.buildActivity(MapActivity.class).setup().get(), item);
  }

  /** Taps the map screen's drawer row that shows the text, scrolling the list to it. */
  public static MapActivity tap(MapActivity map, String item) {
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = map.findViewById(R.id.drawerList);
    for (int position = 0; position < list.getCount(); position++) {
      if (showing(list.getAdapter().getView(position, null, list), item) != null) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle(); // lays the scrolled list out
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(item, showing(row, item));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return map;
      }
    }
    throw new AssertionError("no drawer item " + item);
  }
}
