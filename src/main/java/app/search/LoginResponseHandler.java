/*
 * Reacts to the result of a login attempt on the map screen. It first copies the service
 * registry's current credentials into the map layers' sync state, then shows one of three dialogs:
 * a password renewal dialog when the server denied the login, a configuration dialog on success,
 * or a text dialog with the response's message for any other status.
 */
package app.search;

import adaptive.dialogs.ConfigurationDialogFragment;
import androidx.fragment.app.FragmentManager;
import app.config.LoginCallback;
import app.dialog.RenewPasswordDialog;
import app.dravetra.GeoFileUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.ui.activities.MapActivity;

public final class LoginResponseHandler implements LoginCallback {
    public final MapActivity activity;

    public LoginResponseHandler(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoginResult(LoginUtility.LoginResponse response) {
        // Done before the status check so the sync state holds the registry's credentials whatever
        // the outcome.
        this.activity.mapLayers.syncState.credentials = ApplicationController.instance.getServiceRegistry().credentials;

        LoginUtility.LoginResponse.LoginStatus status = response.status;
        LoginUtility.LoginResponse.LoginStatus loginStatus = LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL;
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();

        if (status == loginStatus) {
            // the server denied the login: ask for a new password
            LoginSessionCallback loginCallback = new LoginSessionCallback(this, response);
            RenewPasswordDialog dialog = new RenewPasswordDialog();
            dialog.callback = loginCallback;
            dialog.show(fragmentManager, "RenewPasswordDialog");
        } else {
            ApplicationController.instance.getServiceRegistry().syncState.getClass();

            if (response.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
                // The configuration dialog is created from the registry's layer prefix.
                ConfigurationDialogFragment dialog = ConfigurationDialogFragment.newInstance(ApplicationController.instance.getServiceRegistry().layerPrefix);
                dialog.show(fragmentManager, "ConfigurationDialogFrag");
            } else {
                // Reached for any status that is neither SERVER_DENIAL nor SUCCESS; the response's
                // message is shown as plain text.
                GeoFileUtils.showTextDialog(this.activity, response.message);
            }
        }
    }
}
