package app.list;

/**
 * The screen that lists the subscriptions; a row's subscribe, upgrade, downgrade and resubscribe
 * buttons ask it to start the purchase flow for the row's product.
 */
public interface SubscriptionPresenter {
    void startPurchase(SubscriptionRowState row);
}
