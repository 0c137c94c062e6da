package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloading the map's tiles for offline use (map menu) needs a subscription or licence. The store
 * reports none (and the app verifies a purchase's signature, which no test purchase carries), so the
 * map refuses: the subscriptions are offered, no zoom-level dialog opens and no download starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void downloadingTilesIsRefusedWithoutASubscription() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(map.actionToolbar.getMenu().performIdentifierAction(R.id.download_map_menu, 0));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(map.getString(R.string.pro_subscription_required), ShadowToast.getTextOfLatestToast());
    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
    assertNull(map.getSupportFragmentManager().findFragmentByTag("AlnoZoDialog"));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
  }
}
