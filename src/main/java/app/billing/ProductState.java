package app.billing;

/**
 * The purchase state of one product. SubscriptionViewHolder.applyState switches on the ordinal,
 * so the order of the constants matters.
 */
public enum ProductState {
    PRODUCT_STATE_UNPURCHASED,
    PRODUCT_STATE_PENDING,
    PRODUCT_STATE_PURCHASED,
    PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED
}
