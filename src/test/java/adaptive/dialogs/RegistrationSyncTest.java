package adaptive.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * D1, D2: uploading and downloading registrations (map menu). Both need a subscription or licence first;
 * without one the map refuses and offers the subscriptions, and neither sync dialog opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationSyncTest {

  @Test
  public void uploadAndDownloadAreRefusedWithoutASubscription() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    int offers = 0;
    for (int item : new int[] {R.id.upload_menu, R.id.download_menu, R.id.download_area_menu}) {
      map.actionToolbar.getMenu().performIdentifierAction(item, 0);
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(map.getString(R.string.pro_subscription_required), ShadowToast.getTextOfLatestToast());
      assertEquals(++offers, map.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SubscriptionListFragment).count());
      assertNull(map.getSupportFragmentManager().findFragmentByTag("ExportDigthemeDF"));
      assertNull(map.getSupportFragmentManager().findFragmentByTag("ExportStatusDialogFrg"));
      ShadowToast.reset();
    }
  }
}
