// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing is not
// served here). There is no Play Store here, so the client answers as on a device without the
// billing service: setup finishes with BILLING_UNAVAILABLE, the client never becomes ready, and
// every request is answered with SERVICE_DISCONNECTED and no products or purchases - nothing is
// purchased. Only a test can make it report purchases, through setTestPurchases; then it is
// connected and lists the subscriptions it sells (PRICES) as a store would. Answers are
// delivered on the main thread, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every answer is built by result or disconnected and posted to the main looper, so it arrives
 * after the calling method returns, and isReady stays false until the posted setup answer has run.
 */
public class BillingClient {
    private static volatile List<Purchase> testPurchases;
    /** The subscriptions this store sells, with their yearly price. */
    private static final java.util.Map<String, String> PRICES = new java.util.HashMap<String, String>();

    static {
        PRICES.put("pro_3", "NOK 249.00");
        PRICES.put("pro_plus", "NOK 449.00");
        PRICES.put("live_points", "NOK 99.00");
        PRICES.put("garvetor", "NOK 149.00");
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Test-only: with a list, the client connects and reports these purchases, as the store would
     * for a buyer; null (the default) restores "billing unavailable". Never called by the app.
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? null : new ArrayList<Purchase>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready && !ended;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final boolean available = testPurchases != null && !ended;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = available;
                listener.onBillingSetupFinished(available ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    /**
     * No purchase screen is shown, unlike the real client: a ready client returns OK at once and
     * posts the whole test list to the purchases listener as bought, whatever product the params
     * name.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        final List<Purchase> purchases = testPurchases;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult answer = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        final List<ProductDetails> details = new ArrayList<ProductDetails>();
        // A connected store lists the products it sells among those asked for, each with one
        // yearly offer; an unavailable one lists none.
        for (QueryProductDetailsParams.Product product : isReady() ? params.getProductList()
                : new ArrayList<QueryProductDetailsParams.Product>()) {
            // Prices come from the fixed table, not from the store; an in-app type or an unlisted
            // id gets no entry, so the listener can get an empty list with OK.
            String price = PRICES.get(product.productId);
            if (price != null && ProductType.SUBS.equals(product.productType)) {
                try {
                    details.add(new ProductDetails(new org.json.JSONObject().put("productId", product.productId)
                            .put("type", product.productType)
                            .put("subscriptionOfferDetails", new org.json.JSONArray().put(new org.json.JSONObject()
                                    .put("offerIdToken", "offer-" + product.productId)
                                    .put("pricingPhases", new org.json.JSONArray().put(new org.json.JSONObject()
                                            .put("formattedPrice", price).put("billingPeriod", "P1Y")))))
                            .toString()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(answer, details);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final boolean isReady = isReady();
        final List<Purchase> purchases = testPurchases;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(isReady ? result(BillingResponseCode.OK, "") : disconnected(),
                        isReady && purchases != null ? new ArrayList<Purchase>(purchases) : new ArrayList<Purchase>());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // A ready client answers OK for any token without recording anything, so the test
        // purchases are unchanged afterwards.
        final BillingResult answer = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult answer = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.getPurchaseToken());
            }
        });
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real builder records this, and its build throws if it was never called; here it does
         * nothing and build does not check it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
