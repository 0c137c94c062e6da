/*
 * Decides whether a numbered feature is available from the user's subscriptions, a
 * subscription-manager feature or the current year. Feature numbers start at 1 and are shifted
 * down by one for the switch; 0 throws, and numbers above 11 or below 0 are unsupported.
 */
package app.layers;

import app.purchase.Feature2;

import app.support.MultiPurposeHelper;

import no.soldetec.ApplicationController;

import java.util.Calendar;

public final class FeatureGate extends MultiPurposeHelper {
    @Override
    public final boolean isSupported(int feature) {
        // 0 encodes a missing feature
        if (feature == 0) {
            throw new NullPointerException();
        }
        boolean supported = true;
        // Case labels are feature minus one: feature 1 hits case 0 and breaks to return true,
        // while feature 2 hits case 1 and needs one of the three subscriptions.
        switch (feature - 1){
            case 0:
                break;
            case 1:
                if (!ApplicationController.hasProSubscription() && !ApplicationController.hasPro3Subscription() && !ApplicationController.hasProPlusSubscription()) {
                    supported = false;
                }
                break;
            case 2:
                // During 2022 through 2024 this passes without a subscription; in any other year
                // one of the three subscriptions is needed.
                return (Calendar.getInstance().get(Calendar.YEAR) == 2022 || Calendar.getInstance().get(Calendar.YEAR) == 2023 || Calendar.getInstance().get(Calendar.YEAR) == 2024 || (ApplicationController.hasProSubscription() || ApplicationController.hasPro3Subscription() || ApplicationController.hasProPlusSubscription()));
            // Case 4 (feature 5) sets supported from the subscription check and falls into case
            // 3's return, so feature 4 is always true; cases 7 and 6 work the same way, and
            // LivePoints alone is enough for feature 8.
            case 4:
                if (!ApplicationController.hasProSubscription() && !ApplicationController.hasPro3Subscription() && !ApplicationController.hasProPlusSubscription()) {
                    supported = false;
                }
                // falls through
            case 3:
                return supported;
            case 5:
                return (ApplicationController.hasPro3Subscription() || ApplicationController.hasProPlusSubscription());
            case 7:
                if (!ApplicationController.hasProPlusSubscription() && !ApplicationController.instance.getSubscriptionManager().hasFeature(Feature2.LivePoints)) {
                    supported = false;
                }
                // falls through
            case 6:
                return supported;
            case 8:
                return ApplicationController.hasPro3Subscription() || ApplicationController.hasProPlusSubscription();
            case 9:
                return (ApplicationController.hasPro3Subscription() || ApplicationController.hasProPlusSubscription());
            case 10:
                return (ApplicationController.hasProPlusSubscription());

            default:
                // Negative numbers also land here.
                return false;
        }
        return supported;
    }

    public FeatureGate(int kind) {
        super(kind);
    }
}
