// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing is not
// served here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
