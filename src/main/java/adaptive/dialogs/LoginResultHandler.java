/*
 * Handles the result of the login that the export dialog's onLogin starts. Success starts the
 * export. An invalid user name or password opens a RenewPasswordDialog whose callback either
 * retries or dismisses the export dialog. Any other status shows the response message in a text
 * dialog.
 */
package adaptive.dialogs;

import no.soldetec.data.source.adaptive.LoginUtility;

import app.config.LoginCallback;
import app.dialog.RenewPasswordDialog;
import app.dravetra.GeoFileUtils;

public final class LoginResultHandler implements LoginCallback {
	

    public final ExportDigthemeDialog dialog;

    @Override
    public final void onLoginResult(LoginUtility.LoginResponse loginResponse) {
        RenewPasswordDialog renewPasswordDialog;
        LoginUtility.LoginResponse.LoginStatus status;
        status = loginResponse.status;
        if (status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            dialog.startExport();
            return;
        } else {
            if (status == LoginUtility.LoginResponse.LoginStatus.INVALID_USER_NAME_OR_PASSWORD) {
                final ExportPasswordRenewCallback callback = new ExportPasswordRenewCallback(dialog);
                renewPasswordDialog = new RenewPasswordDialog();
                renewPasswordDialog.callback = callback;
                renewPasswordDialog.show(dialog.getActivity().getSupportFragmentManager(), "RenewPasswordDialog");
                return ;
            }
            // For any other status the export dialog stays open with the running-state buttons set
            // before login, and its cancel button is still visible.
            GeoFileUtils.showTextDialog(dialog.getActivity(), loginResponse.message);
            return;
        }
    }

    public LoginResultHandler(ExportDigthemeDialog dialog) {
        this.dialog = dialog;
    }
}
