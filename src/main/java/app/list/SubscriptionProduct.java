package app.list;

import androidx.lifecycle.LiveData;

import app.billing.BillingManager;

/**
 * One product of the subscription list and what the billing manager knows of it: its product
 * details (with the price), its latest purchase and its purchase state.
 */
public final class SubscriptionProduct {
    /** The product's SKU. */
    public final String productId;
    /** ProductDetails of the product, once they have been queried. */
    public final LiveData pendingLive;
    /** The latest Purchase of the product. */
    public final LiveData priceLive;
    /** The product's ProductState. */
    public final LiveData ownedLive;

    public SubscriptionProduct(BillingManager billing, String productId) {
        this.productId = productId;
        this.pendingLive = (LiveData) billing.skuDetailsObservers.get(productId);
        this.priceLive = (LiveData) billing.purchaseLiveData.get(productId);
        this.ownedLive = (LiveData) billing.skuStateLiveData.get(productId);
    }
}
