package app.billing;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the ProductDetails of one SKU. When it gains an observer and product details were last
 * asked for more than 4 hours ago (14400000 ms of uptime), they are asked for again.
 */
public final class TabClickListener extends MutableLiveData {
    public final BillingManager manager;
    public final String sku;

    public TabClickListener(BillingManager manager, String sku) {
        this.manager = manager;
        this.sku = sku;
    }

    @Override
    protected final void onActive() {
        if (SystemClock.elapsedRealtime() - manager.lastProductQueryTime > 14400000L) {
            manager.lastProductQueryTime = SystemClock.elapsedRealtime();
            manager.queryProductDetails();
        }
    }
}
