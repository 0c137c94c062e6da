package app.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

/**
 * Answers for one purchase sent for acknowledgement or consumption by
 * {@link BillingManager#processPurchases}: on success its products become purchased and
 * acknowledged (and purchases are queried again, which stores the subscription), or, once
 * consumed, unpurchased again.
 */
public final class CheckInResult implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    public final BillingManager manager;
    public final Purchase purchase;

    public CheckInResult(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() != 0) {
            Log.e("e", "IAP acknowledgePurchase failed: " + billingResult.getDebugMessage());
            return;
        }
        for (String productId : purchase.getProducts()) {
            manager.setSkuState(productId, ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED);
        }
        manager.refreshPurchases(true);
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() != 0) {
            Log.e("e", "IAP consumeAsync failed: " + billingResult.getDebugMessage());
            return;
        }
        for (String productId : purchase.getProducts()) {
            manager.setSkuState(productId, ProductState.PRODUCT_STATE_UNPURCHASED);
        }
    }
}
