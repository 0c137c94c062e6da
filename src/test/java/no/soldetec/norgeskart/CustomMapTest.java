package no.soldetec.norgeskart;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import app.list.NoMapsViewHolder;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding an own WMS map ("add map" at the top of the base map list) needs Pro Plus. Without it
 * the map screen offers the subscriptions and the add-map dialog does not open.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMapTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void addingAMapIsRefusedWithoutProPlus() {
    MapActivity map = DrawerTest.tap("Map");
    RecyclerView list = map.getSupportFragmentManager().findFragmentByTag("MapTabsFragment").getChildFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView().findViewById(R.id.mapList);
    list.scrollToPosition(0);
    shadowOf(Looper.getMainLooper()).idle();
    NoMapsViewHolder top = (NoMapsViewHolder) list.findViewHolderForAdapterPosition(0);
    assertTrue(top.addMapButton.isShown());

    top.addMapButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
    assertNull(map.getSupportFragmentManager().findFragmentByTag("StartTrackingDialogFragment"));
  }
}
