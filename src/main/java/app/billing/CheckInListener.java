package app.billing;

import androidx.arch.core.util.Function;

/**
 * Maps a product's state to whether it is purchased: only a purchase that is also acknowledged
 * counts (see {@link BillingManager#getSkuState}).
 */
public final class CheckInListener implements Function<Object, Object> {
    @Override
    public final Object apply(Object state) {
        return state == ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED;
    }
}
