/*
 * Handles clicks for SubscriptionListFragment controls, with the action given at construction.
 * Actions: 0 closes the screen; 1 opens the store's subscription management page; 2 refreshes
 * product details and purchases through the shared BillingManager; 3 opens the terms screen; 4
 * shows the privacy policy in HtmlActivity. Any other value dismisses the fragment. UiTaskRunnable
 * kinds 0 to 2 read this listener's fragment for their toast text, either directly or through an
 * f_2 object's h field.
 */
package app.category;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import app.billing.BillingManager;
import app.events.TaskCallback;
import app.dravetra.GeoFileUtils;
import com.android.billingclient.api.QueryPurchasesParams;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.settings.TermsActivity;
import no.soldetec.ui.fragments.SubscriptionListFragment;

public final class SubscriptionClickListener implements View.OnClickListener
{
    public final int action;
    public final SubscriptionListFragment fragment;

    public SubscriptionClickListener(SubscriptionListFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // Inside MapActivity the list (a dialog over the map) is closed instead of finishing
                // the activity, which would leave the map.
                if (fragment.getActivity() instanceof MapActivity) {
                    // Inside MapActivity the fragment's own closeScreen is used instead of
                    // finishing the map activity.
                    fragment.closeScreen(false, false);
                } else {
                    fragment.getActivity().finish();
                }
                break;
            case 1:
                // Sets the fragment's refreshOnResume flag before the app leaves for the store
                // page.
                fragment.refreshOnResume = true;
                fragment.requireActivity().startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?&package=no.soldetec.norgeskart")));
                break;
            case 2:
                BillingManager sm =
                        ApplicationController.instance.getServices().billingManager;
                BillingClient billingClient = sm.billingClient;
                // When the client is not connected, no query runs here. An f_2 built with this
                // listener, the manager, the client, 6 and 0 becomes the connection listener
                // instead.
                if (!billingClient.isReady()) {
                    billingClient.startConnection(
                            new com.google.android.play.core.appupdate.f_2(this, sm, billingClient, 6, 0));
                } else {
                    Log.d("SubscriptionListFrg", "IAP billingClient.queryProductDetailsAsync() called from list");
                    // Product details are requested first, then purchases.
                    sm.queryProductDetails();
                    Log.d("SubscriptionListFrg", "IAP billingClient.queryPurchasesAsync() called from list");

                    // Check current purchases.
                    final QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
                    // "subs" is the billing library's product type for subscriptions.
                    params.setProductType("subs");
                    // Results go to a TaskCallback of kind 3 that holds this listener and the
                    // manager.
                    billingClient.queryPurchasesAsync(params.build(), new TaskCallback(3, this, sm));
                }
                break;
            case 3:

                Intent myIntent = new Intent(fragment.getActivity(), TermsActivity.class);
                fragment.requireActivity().startActivity(myIntent);
                break;
            case 4:
                Intent openHistory = new Intent(fragment.getActivity(), HtmlActivity.class);
                // The policy text is read from a raw resource and passed as the "html" extra.
                openHistory.putExtra("html", GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.privacy_policy));
                fragment.requireActivity().startActivity(openHistory);
                break;
            default:
                // Covers every action above 4.
                fragment.dismiss();
        }
    }
}
