/*
 * Handles every clickable control of LoginEmailDialog through one listener class, with the action
 * code fixed at construction choosing what onClick does. Codes 0 to 6 open the privacy policy as
 * HTML, open the tab fragment in a panel, switch the dialog to its log-in or register layout,
 * dismiss it, show a password reset dialog, or start a login attempt, and any other value also
 * starts a login attempt. Each branch reads or changes the dialog's view fields directly, so those
 * fields must be bound before the first click arrives.
 */
package app.bratevel;

import android.content.Intent;
import android.view.View;

import app.dialog.ResetPasswordFragment;
import app.dravetra.AppUtil;
import app.dravetra.GeoFileUtils;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorTabActivity;
import no.soldetec.ui.activities.HtmlActivity;
import bratevel.GarveTorTabFragment;

public final class GarveTorClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 6, negatives included, falls to the
     * default branch.
     */
    public final int action;
    public final LoginEmailDialog dialog;

    public GarveTorClickListener(LoginEmailDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        LoginEmailDialog dialog = this.dialog;
        switch (action) {
            case 0:
                // Loads the raw privacy_policy resource as text and passes it in the "html" extra,
                // so HtmlActivity receives the content itself rather than a resource id.
                Intent intent = new Intent(dialog.getContext(), HtmlActivity.class);
                intent.putExtra("html", GeoFileUtils.readRawResource(dialog.getContext(), R.raw.privacy_policy));
                dialog.getActivity().startActivity(intent);
                break;
            case 1:
                Intent intent1 = new Intent(dialog.getActivity(), GarveTorTabActivity.class);
                // The intent is never started directly; it is handed to
                // AppUtil.openFragmentInPanel as the arguments for GarveTorTabFragment, and the
                // dialog is dismissed afterwards.
                intent1.putExtra("Tab", 2);
                AppUtil.openFragmentInPanel(dialog.requireActivity(), GarveTorTabFragment.class, intent1, 6, true);
                dialog.dismiss();
                break;
            case 2:
                // Log-in layout: the log-in tab gets the theme colour, the confirm-password row
                // and privacy button are hidden, and the forgotten-password, label, open and
                // sign-in controls are shown.
                dialog.logInSectionButton.setBackgroundColor(dialog.getResources().getColor(R.color.theme_primary_color));
                dialog.logInSectionButton.setTextColor(dialog.getResources().getColor(R.color.white));
                dialog.registerSectionButton.setBackgroundColor(dialog.getResources().getColor(R.color.white));
                dialog.registerSectionButton.setTextColor(dialog.getResources().getColor(R.color.md_grey_700));
                dialog.passwordConfirmLayout.setVisibility(View.GONE);
                dialog.forgottenPasswordButton.setVisibility(View.VISIBLE);
                dialog.privacyButton.setVisibility(View.GONE);
                dialog.garvetorLabel.setVisibility(View.VISIBLE);
                dialog.openGarveTorButton.setVisibility(View.VISIBLE);
                dialog.registerButton.setVisibility(View.GONE);
                dialog.signInButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Register layout, the exact mirror of the log-in branch, so a change to one
                // branch needs the matching change in the other.
                dialog.logInSectionButton.setBackgroundColor(dialog.getResources().getColor(R.color.white));
                dialog.logInSectionButton.setTextColor(dialog.getResources().getColor(R.color.md_grey_700));
                dialog.registerSectionButton.setBackgroundColor(dialog.getResources().getColor(R.color.theme_primary_color));
                dialog.registerSectionButton.setTextColor(dialog.getResources().getColor(R.color.white));
                dialog.passwordConfirmLayout.setVisibility(View.VISIBLE);
                dialog.forgottenPasswordButton.setVisibility(View.GONE);
                dialog.privacyButton.setVisibility(View.VISIBLE);
                dialog.garvetorLabel.setVisibility(View.GONE);
                dialog.openGarveTorButton.setVisibility(View.GONE);
                dialog.registerButton.setVisibility(View.VISIBLE);
                dialog.signInButton.setVisibility(View.GONE);
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.emailField.getText().toString();
                ResetPasswordFragment f = new ResetPasswordFragment();
                f.email = "https://map-service.example";
                // The "RenewPasswordDialog" tag identifies this dialog in the activity's fragment
                // manager.
                f.show(dialog.getActivity().getSupportFragmentManager(), "RenewPasswordDialog");
                break;
            case 6:
                // Code 6 and the default branch differ only in the boolean passed to attemptLogin.
                dialog.attemptLogin("https://map-service.example", false);
                break;
            default:
                dialog.attemptLogin("https://map-service.example", true);
                break;
        }
    }
}
