package callbacks;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.billing.BillingManager;
import app.dravetra.AppUtil;
import app.gpx.ExportCallback;
import bratevel.GarvetorLoadFragment;
import bratevel.RegistrationTaskCallback;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import util.StringUtils;

/**
 * Last step of a GarveTor registration (code 14): the e-mail consent has been sent after the new
 * user logged in. The user exists either way, so the profile screen closes and the GarveTor data
 * load (loadType 2) opens; a failed consent is only told.
 */
public final class RegisterCallback implements ExportCallback, PurchasesResponseListener {
    public final RegistrationTaskCallback owner;
    public final int code;
    /** For code 15: the billing manager whose subscription purchases were queried. */
    public final BillingManager billingManager;

    public RegisterCallback(RegistrationTaskCallback owner, int code) {
        this.owner = owner;
        this.code = code;
        this.billingManager = null;
    }

    public RegisterCallback(BillingManager billingManager, int code) {
        this.owner = null;
        this.code = code;
        this.billingManager = billingManager;
    }

    /**
     * Code 15: the answer to the billing manager's query of the owned subscriptions. A good answer
     * is processed like updated purchases; any other answer is only logged.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            billingManager.processPurchases(purchases, billingManager.subscriptionSkus);
        } else {
            Log.d("e", "IAP queryPurchasesAsync failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMsg) {
        if (!success && errorMsg != null) {
            StringUtils.showToast(ApplicationController.instance, errorMsg, Toast.LENGTH_LONG);
        }
        StringUtils.showToast(ApplicationController.instance, R.string.user_has_bee_created, Toast.LENGTH_LONG);
        owner.fragment.progressLayout.setVisibility(View.GONE);
        owner.fragment.cancelAllAndClose();
        Intent intent = new Intent(owner.fragment.requireActivity(), GarveTorLoadActivity.class);
        intent.putExtra("loadType", 2);
        AppUtil.openFragmentInPanel(owner.fragment.requireActivity(), GarvetorLoadFragment.class, intent, 1092, true);
    }
}
