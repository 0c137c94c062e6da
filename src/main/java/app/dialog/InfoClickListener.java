/*
 * Handles the buttons of InfoDialog, choosing the action from a mode fixed at construction. The
 * purchase action only reports, by toast, whether the dialog's productId is owned; it never starts
 * a purchase. The privacy policy and the terms are both read from raw resources. The policy is
 * parsed HTML in a TextView and the terms are HTML in a WebView, each shown in an alert that only
 * its close button can dismiss.
 */
package app.dialog;

import app.selection.AlertDialogBuilder;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import compat.GnssCompat;
import app.dravetra.GeoFileUtils;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import util.StringUtils;

public final class InfoClickListener implements View.OnClickListener {
    // 0 = purchase check, 1 = close, 2 = privacy policy, other = terms
    public final int mode;
    public final InfoDialog dialog;

    public InfoClickListener(InfoDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        InfoDialog dialog = this.dialog;
        switch (mode) {
            case 0:
                String productId = dialog.productId;
                ApplicationController applicationController = ApplicationController.instance;
                // When the product is not owned, the user is only told that no in-app service is
                // available.
                if (applicationController.getSubscriptionManager().isPurchased(productId)) {
                    StringUtils.showToast(ApplicationController.instance, R.string.already_owned, 1);
                } else {
                    StringUtils.showToast(ApplicationController.instance, R.string.no_iap_service_available, 1);
                }
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                TextView textView = new TextView(dialog.getActivity());
                String text = GeoFileUtils.readRawResource(dialog.getContext(), R.raw.privacy_policy);
                // On API 24 and later the HTML goes through GnssCompat.fromHtml; older releases
                // use the one-argument Html.fromHtml.
                textView.setText(Build.VERSION.SDK_INT >= 24 ? GnssCompat.fromHtml(text):Html.fromHtml(text));
                // LinkMovementMethod makes the links in the parsed policy clickable.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(dialog.getContext());
                alertDialogBuilder.setContentView(textView, true);
                // Clearing both flags stops back-press and outside touches from closing the alert,
                // so only the close button does.
                alertDialogBuilder.cancelable = false;
                alertDialogBuilder.canceledOnTouchOutside = false;
                alertDialogBuilder.positiveText(R.string.close);
                alertDialogBuilder.show();
                return;
            default:
                WebView webView = new WebView(dialog.getActivity());
                String rawResourceText = GeoFileUtils.readRawResourceText(dialog.getActivity(), R.raw.terms);
                webView.loadDataWithBaseURL("file:///android_asset/", rawResourceText, "text/html", "UTF-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // A plain WebViewClient keeps link navigation inside this WebView rather than
                // handing it to another app.
                webView.setWebViewClient(new WebViewClient());
                AlertDialogBuilder termsDialogBuilder = new AlertDialogBuilder(dialog.getContext());
                termsDialogBuilder.setContentView(webView, true);
                termsDialogBuilder.cancelable = false;
                termsDialogBuilder.canceledOnTouchOutside = false;
                termsDialogBuilder.positiveText(R.string.close);
                termsDialogBuilder.show();
                return;
        }
    }
}
