/*
 * Handles button clicks on a subscription row; the state code picks the action, and the holder's
 * adapter listener, cast to SubscriptionListFragment, does the work. Code 0 asks in a dialog
 * whether to report an issue and 1 starts a purchase. Code 2 clears the stored downgrade time and
 * then starts a purchase. Code 3 opens the store's subscription management page for the row's
 * product, and any other code shows an HTML info page.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import app.billing.ProductState;
import app.selection.AlertDialogBuilder;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.HtmlActivity;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import app.purchase.Feature2;
import app.dravetra.GeoFileUtils;

public final class SubscriptionActionListener implements View.OnClickListener {
    public final int state;
    public final SubscriptionRowState row;
    public final SubscriptionViewHolder holder;

    public SubscriptionActionListener(SubscriptionViewHolder holder, SubscriptionRowState row, int state) {
        super();
        this.state = state;
        this.holder = holder;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        SubscriptionViewHolder holder = this.holder;
        SubscriptionRowState row = this.row;
        // Every branch casts the adapter's listener to SubscriptionListFragment, so any other
        // SubscriptionPresenter there throws ClassCastException on click.
        switch (this.state) {
            case 1:
                SubscriptionListFragment listener = (SubscriptionListFragment) holder.adapter.listener;
                listener.startPurchase(row);
                break;
            case 2:
                SubscriptionListFragment fragment = (SubscriptionListFragment) holder.adapter.listener;
                SharedPreferences prefs = ApplicationController.instance.preferences;
                // Writing 0 resets the downgrade start time, so SubscriptionDataObserver measures
                // the pro_plus purchase time against 0. The difference is then far above 30
                // minutes, and the row is no longer treated as a pending downgrade.
                prefs.edit().putLong("downgrade_pro3_initiated_time", 0L).apply();
                fragment.startPurchase(row);
                break;
            case 3:
                fragment = (SubscriptionListFragment) holder.adapter.listener;
                fragment.refreshOnResume = true;
                String packageName = "no.soldetec.norgeskart";
                Context context = fragment.requireActivity();
                // The URL carries the row product's id as sku together with the fixed package
                // name, which ties the management page to that one subscription.
                StringBuilder urlString = new StringBuilder().append("https://play.google.com/store/account/subscriptions?sku=");
                SubscriptionProduct product = row.product;
                urlString.append(product.productId);
                urlString.append("&package=");
                urlString.append(packageName);
                Uri url = Uri.parse(urlString.toString());
                Intent intent = new Intent("android.intent.action.VIEW", url);
                context.startActivity(intent);
                break;
            default:
                fragment = (SubscriptionListFragment) holder.adapter.listener;
                // LivePoints rows get their own raw HTML page and every other type gets the
                // general subscriptions page; the raw resource is read into a string and passed as
                // the html extra.
                if (row.type == Feature2.LivePoints) {
                    context = fragment.getContext();
                    Intent googleActivityIntent = new Intent(context, HtmlActivity.class);
                    String html = GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.about_dynamic_points);
                    googleActivityIntent.putExtra("html", html);
                    context = fragment.requireActivity();
                    context.startActivity(googleActivityIntent);
                } else {
                    context = fragment.getContext();
                    Intent googleActivityIntent = new Intent(context, HtmlActivity.class);
                    String html = GeoFileUtils.readRawResource(fragment.requireContext(), R.raw.about_subscriptions);
                    googleActivityIntent.putExtra("html", html);
                    context = fragment.requireActivity();
                    context.startActivity(googleActivityIntent);
                }
                break;
            // State 0 still lands here although it follows default, because Java picks the
            // matching case regardless of order. The dialog's positive listener receives the
            // fragment, the row and the holder's current productState.
            case 0:
                SubscriptionPresenter presenter = holder.adapter.listener;
                ProductState state1 = holder.productState;
                fragment = (SubscriptionListFragment) presenter;
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                builder.setTitle(R.string.report_issue_button_label);
                builder.setMessage(R.string.report_issue_message);
                builder.setPositiveButton(R.string.report_issue_now);
                builder.setNegativeButton(R.string.cancel);
                builder.positiveListener = new com.google.android.play.core.appupdate.f_2(fragment, row, state1, 7, 0);
                builder.show();
                break;
        }
    }
}
