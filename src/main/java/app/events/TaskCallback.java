package app.events;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.billing.BillingManager;
import app.category.UiTaskRunnable;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Answer to a purchase query that the user started from the subscription list (kind 3): the owned
 * subscriptions are processed by the billing manager, and the user is told how many were processed
 * and how many could not be confirmed.
 */
public final class TaskCallback implements PurchasesResponseListener {
    public final int kind;
    public final Object owner;
    public final BillingManager billingManager;

    public TaskCallback(int kind, Object owner, BillingManager billingManager) {
        this.kind = kind;
        this.owner = owner;
        this.billingManager = billingManager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != 0) {
            Log.d("e", "IAP queryPurchasesAsync from list failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            // The error toast names the billing result; owner is the list's SubscriptionClickListener.
            BillingManager.mainHandler.post(new UiTaskRunnable(0, owner, billingResult));
            return;
        }
        // processPurchases answers the number of acknowledged and of not acknowledged purchases.
        int[] counts = billingManager.processPurchases(purchases, billingManager.subscriptionSkus);
        String message;
        if (counts[1] > 0) {
            message = ApplicationController.instance.getString(R.string.subscription_process_result, counts[0], counts[1]);
        } else if (counts[0] == 1) {
            message = ApplicationController.instance.getString(R.string.subscription_process_result_single, counts[0]);
        } else {
            message = ApplicationController.instance.getString(R.string.subscription_process_result_multiple, counts[0]);
        }
        Toast.makeText(ApplicationController.instance, message, Toast.LENGTH_LONG).show();
    }
}
