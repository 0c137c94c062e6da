/*
 * Checks two screens reached from the map activity. The first is the NewNibDialog notice, which
 * should appear on a second start and no longer after its OK is pressed. The second is GarveTor's
 * info activity, opened from its tab's toolbar menu. The notice test builds three MapActivity
 * instances in turn, and the stored preference is what carries the decision from one start to the
 * next.
 */
package app.bratevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.callback2.StandIns;
import info.GarveTorInfoFragment;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.DrawerTest;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.norgeskart.ui.activities.GarveTorInfoActivity;
import bratevel.GarveTorTabFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The small screens the app's start reaches: the NIB notice on a later start, and GarveTor's info page. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theNibNoticeShowsOnTheNextStartOnceAndItsOkReachesTheMap() {
    // On the first start no notice is shown; that activity is then taken through pause, stop and
    // destroy before the next one is built.
    ActivityController<MapActivity> first = Robolectric.buildActivity(MapActivity.class).setup();
    assertNull(first.get().getSupportFragmentManager().findFragmentByTag("NewProDialog"));
    first.pause().stop().destroy();

    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    // The notice is found under the tag "NewProDialog", although its type is NewNibDialog.
    NewNibDialog notice = (NewNibDialog) map.getSupportFragmentManager().findFragmentByTag("NewProDialog");
    assertNotNull(notice);
    notice.getView().findViewById(R.id.okButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(notice.isAdded());
    // Pressing OK stores informedNib as true, and the third build finds that flag and shows no
    // notice.
    assertTrue(ApplicationController.instance.preferences.getBoolean("informedNib", false));

    MapActivity later = Robolectric.buildActivity(MapActivity.class).setup().get();
    assertNull(later.getSupportFragmentManager().findFragmentByTag("NewProDialog"));
  }

  @Test
  public void garveTorsInfoOpensAsItsOwnScreen() throws Exception {
    StandIns.start();
    MapActivity map = DrawerTest.tap("GarveTor");
    GarveTorTabFragment panel = (GarveTorTabFragment) map.getSupportFragmentManager().findFragmentByTag("GarveTorTabFragment");
    // The menu handler is called directly with the info item, and it must report the click as
    // handled.
    assertTrue(panel.onMenuItemClick(panel.toolbar.getMenu().findItem(R.id.action_info)));
    // The info opens as a separate activity; getNextStartedActivity reads the intent without
    // launching it.
    Intent intent = shadowOf(map).getNextStartedActivity();
    assertEquals(GarveTorInfoActivity.class.getName(), intent.getComponent().getClassName());

    // The info activity is built from that same intent, so it sees whatever the menu put in it.
    GarveTorInfoActivity info = Robolectric.buildActivity(GarveTorInfoActivity.class, intent).setup().get();
    GarveTorInfoFragment page = info.infoFragment;
    assertTrue(page.isResumed());
    // The page's HTML is taken from the last loadDataWithBaseURL call on its WebView and must
    // contain the description string.
    String html = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains(info.getString(R.string.about_garvetor_description)));
    info.onBackPressed();
    assertTrue(info.isFinishing());
  }
}
