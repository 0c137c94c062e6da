/*
 * Handles the outcome of the login that RegistrationTaskCallback starts after its account task
 * succeeds. On success with registering set, it starts an EmailConsentTask whose callback wraps
 * the same owner. On success otherwise, it shows a created message, hides the owner fragment's
 * progress, closes the fragment and opens GarvetorLoadFragment in a panel. Any other status shows
 * a failure toast, hides progress and closes the fragment, without opening anything.
 */
package bratevel;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import garvetor.EmailConsentTask;
import garvetor.LoginResultListener;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.dravetra.AppUtil;
import callbacks.RegisterCallback;
import util.StringUtils;

public final class LoginResultCallback implements LoginResultListener {

    /**
     * Supplies the fragment whose progress layout and close action every branch uses, except the
     * consent branch.
     */
    public final RegistrationTaskCallback owner;

    public final boolean registering;

    public LoginResultCallback(RegistrationTaskCallback owner, boolean registering) {
        this.owner = owner;
        this.registering = registering;
    }

    @Override
    public final void onLoginResult(final LoginUtility.LoginResponse response) {
        if (response.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            // The consent branch touches no UI here, so the progress layout stays as it is until
            // something else changes it.
            if (registering) {
                new EmailConsentTask(new RegisterCallback(owner, 14)).execute();
            } else {
                StringUtils.showToast(ApplicationController.instance, R.string.user_has_bee_created, Toast.LENGTH_LONG);
                owner.fragment.progressLayout.setVisibility(View.GONE);
                owner.fragment.cancelAllAndClose();
                // requireActivity is called after cancelAllAndClose, so the fragment must still be
                // attached at this point or it throws.
                Intent intent = new Intent(owner.fragment.requireActivity(), GarveTorLoadActivity.class);
                intent.putExtra("loadType", 2);
                AppUtil.openFragmentInPanel(owner.fragment.requireActivity(), GarvetorLoadFragment.class, intent, 1092, true);
            }
        } else {
            StringUtils.showToast(ApplicationController.instance, R.string.failed_to_login_garvetor_register, Toast.LENGTH_LONG);
            owner.fragment.progressLayout.setVisibility(View.GONE);
            owner.fragment.cancelAllAndClose();
        }
    }
}
