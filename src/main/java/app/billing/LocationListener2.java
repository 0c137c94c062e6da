package app.billing;

import app.purchase.Feature2;

/**
 * Ties the billing manager to the products the app sells and the feature each one unlocks; the
 * SKU at an index unlocks the feature at the same index (see LayerCatalog.initProducts).
 */
public final class LocationListener2 {
    public final BillingManager billingManager;
    public final String[] skus;
    public final Feature2[] features;

    public LocationListener2(BillingManager billingManager, String[] skus, Feature2[] features) {
        this.billingManager = billingManager;
        this.skus = skus;
        this.features = features;
    }
}
