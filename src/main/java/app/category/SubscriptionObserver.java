/*
 * Handles observed value changes in one of three ways chosen by kind, and the expected types of
 * both target and value depend on that choice. Kind 0 shows the value as a toast text resource on
 * a subscription list fragment. Kind 1 stores the value as a time on that fragment. Any other kind
 * passes a purchase flag for the subscription named by target to the subscription manager.
 */
package app.category;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import no.soldetec.ApplicationController;
import no.soldetec.ui.fragments.SubscriptionListFragment;

public final class SubscriptionObserver implements Observer {
    public final int kind;
    public final Object target;

    public SubscriptionObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        // A target or value of a type other than the one the branch expects fails with a
        // ClassCastException.
        switch (kind) {
            case 0: {
                SubscriptionListFragment t = (SubscriptionListFragment) target;
                Integer event = (Integer) value;
                // The Integer value selects Toast's string-resource overload, so it is treated as
                // a resource id, not as text.
                Toast.makeText(t.requireContext(), event, Toast.LENGTH_LONG).show();
                break;
            }
            case 1: {
                SubscriptionListFragment t = (SubscriptionListFragment) target;
                t.pendingDowngradeTime = (Long) value;
                break;
            }
            default: {
                // In this branch target is the subscription's name rather than a fragment.
                String subscription = (String) target;
                Boolean purchased = (Boolean) value;
                Log.d("g", "Observed purchase subscription: " + subscription + " is purchased "
                        + purchased);
                ApplicationController.instance.getSubscriptionManager()
                        .setPurchased(subscription, purchased);
                break;
            }
        }
    }
}
