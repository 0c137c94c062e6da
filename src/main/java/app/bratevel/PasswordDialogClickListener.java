/*
 * Handles PasswordDialog's buttons. Mode 0 closes the dialog and reports a failed login. Any other
 * mode starts a login with the typed password and the stored username.
 */
package app.bratevel;

import android.text.TextUtils;
import android.view.View;

import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import util.StringUtils;
import garvetor.LoginTask;

public final class PasswordDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final PasswordDialog dialog;

    public PasswordDialogClickListener(PasswordDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int mode = this.mode;
        PasswordDialog dialog = this.dialog;
        switch (mode) {
            case 0:
                dialog.dismiss();
                // Cancel counts as a failed login, so the caller's onLoginFailed runs just as for
                // a rejected password.
                final LoginCallback callback = dialog.callback;
                if (callback != null) {
                    callback.onLoginFailed();
                }
                break;
            default:
                String password = dialog.passwordField.getText().toString();
                GarveTorCredentials credentials = GarveTorCredentialsDao.getInstance().loadCredentials();
                // An empty password only shows a message; no task starts and the dialog stays
                // open.
                if (TextUtils.isEmpty(password)) {
                    StringUtils.showMessage(ApplicationController.instance, R.string.garvetor_empty_login_password, 0);
                } else {
                    // The dialog goes in as the LoginTask's LoginResultListener.
                    LoginTask loginTask = new LoginTask(credentials.username, password, dialog);
                    loginTask.execute(new Void[0]);
                }
        }
    }
}
