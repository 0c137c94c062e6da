package androidx.appcompat.widget;

import java.util.HashMap;

import app.layers.LayerCatalog;
import app.purchase.Feature2;
import no.soldetec.ApplicationController;

/**
 * The app's subscription manager (the app's own class under this library-looking name). It knows
 * only what the billing code tells it through f/setPurchased after a purchase is confirmed, so
 * every product starts as not purchased. d holds the launch time of each purchase flow still
 * waiting for its result, keyed by SKU.
 */
public final class m3_2 {
    public final HashMap<String, Long> d = new HashMap<>();
    public final HashMap<String, Boolean> purchased = new HashMap<>();
    // subscribed: some product is purchased; active: the same, for the sign-out check.
    public boolean subscribed;
    public boolean active;
    public final int kind;

    public m3_2(int kind) {
        this.kind = kind;
    }

    public final boolean isPurchased(String productId) {
        return Boolean.TRUE.equals(purchased.get(productId));
    }

    public final void f(String productId, boolean isPurchased) {
        purchased.put(productId, isPurchased);
        subscribed = purchased.containsValue(Boolean.TRUE);
        active = subscribed;
    }

    public final void setPurchased(String productId, Boolean isPurchased) {
        f(productId, Boolean.TRUE.equals(isPurchased));
    }

    /** Whether the product that unlocks the feature is purchased (SKUs and features from initProducts). */
    public final boolean d(Feature2 feature) {
        LayerCatalog registry = ApplicationController.instance.getServiceRegistry();
        if (registry.symbols == null || registry.skuNames == null) {
            return false;
        }
        for (int index = 0; index < registry.symbols.length && index < registry.skuNames.length; index++) {
            if (registry.symbols[index] == feature && isPurchased(registry.skuNames[index])) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasFeature(Feature2 feature) {
        return d(feature);
    }

    public final boolean isFeatureEnabled(Feature2 feature) {
        return d(feature);
    }
}
