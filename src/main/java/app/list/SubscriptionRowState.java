package app.list;

import app.purchase.Feature2;

/**
 * Data class to hold state for the subscription row
 */
public final class SubscriptionRowState {
    public String name;
    public String priceFormat;
    public Feature2 type;
    public SubscriptionProduct product;
    public boolean canUpgrade;
    public boolean canDowngrade;
    /**
     * Both flags start false and are set later by SubscriptionDataObserver when purchase data
     * arrives.
     */
    public boolean downgradePending = false;
    public boolean ownsProPlus = false;
}
