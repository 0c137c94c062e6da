/*
 * The tests set up the store's purchases, open a screen from the drawer through DrawerTest.tap and
 * then find fragments by their tags. The after hook resets the test purchases to null, so a
 * purchase set by one test does not carry into the next. Rows of the RecyclerView exist only after
 * it is measured and laid out, so the first test does that by hand before it reads row 0.
 */
package no.soldetec.norgeskart;

import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.SubscriptionDialog;
import bratevel.GarveTorTabFragment;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import java.util.Collections;
import no.soldetec.ApplicationController;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's Subscriptions lists the products the store sells with their prices, and "Subscribe now"
 * launches the store's purchase flow; a purchase the store reports unsigned by the app's key grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

  @After
  public void restoreStore() throws InterruptedException {
    BillingClient.setTestPurchases(null);
    TileWork.settle();
  }

  @Test
  public void theListShowsPricesAndAPurchaseFlowGrantsNothingUnverified() throws Exception {
    // The purchase is set before the drawer is tapped, so the store already reports it when the
    // list loads.
    BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
        "{\"productId\":\"pro_3\",\"purchaseToken\":\"t-1\",\"purchaseTime\":1,\"autoRenewing\":true}", "c2lnbmF0dXJl")));
    MapActivity map = DrawerTest.tap("Subscriptions");
    SubscriptionListFragment list = (SubscriptionListFragment) map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg");
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView rows = list.recyclerView;
    // measure(0, 0) passes UNSPECIFIED specs. The 1000×3000 layout then gives room for rows to be
    // created, so getChildAt(0) returns a row.
    rows.measure(0, 0);
    rows.layout(0, 0, 1000, 3000);
    View pro = rows.getChildAt(0);
    assertNotNull(showing(pro, "Norgeskart Pro: NOK 249.00 per year"));

    TextView subscribe = pro.findViewById(R.id.subscribeButton);
    assertEquals(map.getString(R.string.subscribe_now), subscribe.getText().toString());
    subscribe.performClick();
    assertTrue(ApplicationController.instance.getSubscriptionManager().d.containsKey("pro_3")); // the flow was launched
    // Idling runs work posted by the click before the checks that follow.
    shadowOf(Looper.getMainLooper()).idle();

    // Without a granted purchase, the row keeps offering the subscribe button and keeps the
    // already-owned text hidden.
    assertFalse(ApplicationController.hasPro3Subscription());
    assertEquals(View.VISIBLE, subscribe.getVisibility());
    assertEquals(View.GONE, pro.findViewById(R.id.alreadyOwnedTV).getVisibility());
  }

  /** The Pro offer's "buy" only tells whether the product is owned (nothing is bought from there). */
  @Test
  public void theProOfferOfTheGarveTorPanelShowsItsPriceAndBuysNothing() {
    MapActivity map = DrawerTest.tap("GarveTor");
    GarveTorTabFragment panel = (GarveTorTabFragment) map.getSupportFragmentManager().findFragmentByTag("GarveTorTabFragment");
    panel.aboutView.subscribeButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The offer dialog is looked up only after idling, because the fragment manager adds it in a
    // transaction that runs later.
    SubscriptionDialog offer = (SubscriptionDialog) map.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
    assertNotNull(showing(offer.getView(), map.getString(R.string.subscribe_to_pro)));
    assertEquals("NOK 99 per year", offer.purchaseButton.getText().toString());

    offer.purchaseButton.performClick();
    assertEquals(map.getString(R.string.no_iap_service_available), ShadowToast.getTextOfLatestToast());
    assertFalse(ApplicationController.hasProSubscription());
  }

  /** The map's Subscriptions (a dialog over the map): Close closes it and the map stays. */
  @Test
  public void closeClosesTheListOverTheMap() {
    MapActivity map = DrawerTest.tap("Subscriptions");
    SubscriptionListFragment list = (SubscriptionListFragment) map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg");
    // Close is found inside the fragment's own view. Idling lets the removal transaction run
    // before the tag lookup is expected to return null.
    list.getView().findViewById(R.id.closeButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg"));
    // isFinishing being false shows that closing the fragment left the hosting map activity
    // running.
    assertFalse(map.isFinishing());
  }
}
