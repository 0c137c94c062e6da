/*
 * Opens My data from the drawer, waits up to 10 seconds for the row reading "Live points (0)", and
 * taps it without the live points subscription. The tap must show the subscription-required toast
 * and bring up the subscription list, and no category screen may be among the fragments.
 */
package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The live points (their KML feeds and category styles are kept on their category screen) need the live
 * points subscription: without it My data's "Live points" row offers the subscriptions instead.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePointsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theLivePointsNeedTheirSubscription() throws Exception {
    MapActivity map = DrawerTest.tap("My data");
    MyDataFragment myData = (MyDataFragment) map.getSupportFragmentManager().findFragmentByTag("MyDataFragment");
    View title = null;
    // The list fills only after the fragment opens, so each round sleeps, idles the looper and
    // rebuilds the rows from the adapter, until the title appears or the time runs out.
    for (long end = System.currentTimeMillis() + 10000; title == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < myData.listView.getAdapter().getCount() && title == null; i++) {
        // getView with a null convertView makes a fresh row for each check; showing returns the
        // view with that text, or null.
        title = Views.showing(myData.listView.getAdapter().getView(i, null, myData.listView), "Live points (0)");
      }
    }
    assertNotNull(title);
    // Clicks the title view found inside the row, not the whole row.
    title.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(map.getString(R.string.dynamic_point_subscription_required), ShadowToast.getTextOfLatestToast());
    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
    for (Fragment f : map.getSupportFragmentManager().getFragments()) {
      assertFalse(f instanceof MyDataCategoryFragment);
    }
  }
}
