/*
 * Hosts the subscription list fragment from its layout and sends back presses to that fragment's
 * closeScreen. Results for request code 1901 cause the application's subscription manager to be
 * fetched. The pause and resume overrides only call through to the superclass.
 */
package no.soldetec.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.SubscriptionListFragment;

public class SubscriptionListActivity extends FragmentActivity {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1901 is acted on; the result code and data are not read, and the
        // manager returned by the call is not used.
        if (requestCode == 1901) {
            ApplicationController.instance.getSubscriptionManager();
        }
    }

    @Override
    public final void onBackPressed() {
        // Both branches make the same closeScreen(false, false) call, so the subscribed flag does
        // not change what back does.
        if (ApplicationController.instance.getSubscriptionManager().subscribed) {
            SubscriptionListFragment fragment = (SubscriptionListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.subscriptionListFragment);
            fragment.closeScreen(false, false);
        } else {
            SubscriptionListFragment fragment = (SubscriptionListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.subscriptionListFragment);
            fragment.closeScreen(false, false);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_list);

    }

    @Override
    public final void onPause() {
        super.onPause();


    }

    @Override
    public final void onResume() {
        super.onResume();

    }
}
