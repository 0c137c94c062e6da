package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingClientStateListener;

import java.util.List;

import app.billing.BillingManager;
import app.list.SubscriptionRowState;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * An app holder under a shortened name (not part of Play Core), of several kinds:
 * 2: the "database could not be opened" dialog (h the database helper, f the activity, g the
 * error details); 3: one GUI of an adaptive site (f name, g guuid, h id); 5: parsed GPX data
 * (h waypoints, f tracks, g routes); 6: the billing connection started from the subscriptions
 * list (h its SubscriptionClickListener, f the BillingManager, g the BillingClient); 7: the
 * "report issue" dialog of a subscription row (h the SubscriptionListFragment, f the row, g its
 * ProductState).
 */
public final class f_2 implements SelectionCallback, BillingClientStateListener, PurchasesResponseListener {
    public final int e;
    public Object f;
    public Object g;
    public Object h;

    public f_2(int kind) {
        this.e = kind;
    }

    public f_2(Object h, Object f, Object g, int kind, int unused) {
        this.e = kind;
        this.h = h;
        this.f = f;
        this.g = g;
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        switch (e) {
            case 2: {
                // "Send report" mails the error details to support; either button then closes the
                // screen, which can't work without its database.
                Activity activity = (Activity) f;
                dialog.dismiss();
                if (action == DialogAction.POSITIVE) {
                    sendReport(activity, activity.getString(R.string.app_name) + ": "
                            + activity.getString(R.string.database_file_could_no_be_opened), (String) g);
                }
                activity.finish();
                break;
            }
            case 7: {
                // "Report now": a mail to support naming the subscription and its state.
                Activity activity = ((Fragment) h).requireActivity();
                SubscriptionRowState row = (SubscriptionRowState) f;
                String product = row.product != null ? row.product.productId : row.name;
                sendReport(activity, activity.getString(R.string.report_issue_button_label) + ": " + row.name,
                        "Product: " + product + "\nState: " + g);
                break;
            }
            default:
                throw new IllegalStateException("Dialog action " + e + " is not implemented");
        }
    }

    static void sendReport(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:support@helpdesk.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.report_issue_now)));
    }

    /** Kind 6: once connected, the list's products and purchases are queried as when it was. */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d("SubscriptionListFrg", "IAP connection from list failed: " + billingResult.getDebugMessage());
            showFailure(billingResult);
            return;
        }
        BillingManager sm = (BillingManager) f;
        sm.queryProductDetails();
        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
        params.setProductType("subs");
        ((BillingClient) g).queryPurchasesAsync(params.build(), this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("SubscriptionListFrg", "IAP billing service disconnected");
    }

    /** Kind 6: the purchases are processed and their counts shown. */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showFailure(billingResult);
            return;
        }
        BillingManager sm = (BillingManager) f;
        int[] counts = sm.processPurchases(purchases, sm.subscriptionSkus);
        // The counts are shown as app.category.UiTaskRunnable kind 2 shows them (that class
        // doesn't build yet; TaskCallback words the same counts alike).
        final String message;
        if (counts[1] > 0) {
            message = ApplicationController.instance.getString(R.string.subscription_process_result, counts[0], counts[1]);
        } else if (counts[0] > 1) {
            message = ApplicationController.instance.getString(R.string.subscription_process_result_multiple, counts[0]);
        } else {
            message = ApplicationController.instance.getString(R.string.subscription_process_result_single, counts[0]);
        }
        BillingManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationController.instance.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The billing error with its debug message, as UiTaskRunnable kind 1 shows it. */
    void showFailure(BillingResult billingResult) {
        final String message = ApplicationController.instance.getString(R.string.problem_getting_subscription)
                + billingResult.getDebugMessage();
        BillingManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationController.instance.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
