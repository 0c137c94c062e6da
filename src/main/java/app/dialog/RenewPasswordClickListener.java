/*
 * Serves the three buttons of RenewPasswordDialog, which fixes the action per button in
 * onCreateView: 0 is forgotten password, 1 is cancel and 2 is sign in. The result of a sign-in
 * attempt comes back to the dialog through onLoginResult, not here.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import app.config.LoginTask;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;

/**
 * Action 0 creates a ResetPasswordFragment with a fixed server URL. Action 1 calls dismiss and reports
 * onCancelled. Any other action tries to sign in with the typed password.
 */
public final class RenewPasswordClickListener implements View.OnClickListener {
  public final int action;
  public final RenewPasswordDialog dialog;

  public RenewPasswordClickListener(RenewPasswordDialog dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }


  @Override
  public void onClick(View view) {
    switch (action) {
      case 0: {
        ResetPasswordFragment resetDialog = new ResetPasswordFragment();
        // The reset fragment's email field carries the server base URL that
        // ForgotPasswordClickListener passes to ResetPasswordTask.
        resetDialog.email = "https://portal.example";
        resetDialog.show(dialog.getActivity().getSupportFragmentManager(), "RenewPasswordDialog");
        return;
      }
      case 1: {
        dialog.dismiss();
        PasswordRenewCallback callback = dialog.callback;
        // The callback is optional, so a null one only dismisses.
        if (callback != null) {
          callback.onCancelled();
        }
        return;
      }
      default: {
        String pwd = dialog.passwordField.getText().toString();
        // The stored credentials are loaded before the empty check. Only a non-empty password is
        // written into them and saved, and that happens before LoginTask runs, so the task works
        // with the new password.
        Credentials credentials = CredentialsDao.getInstance().loadCredentials();
        if (TextUtils.isEmpty(pwd)) {
          Toast.makeText(dialog.getContext(), R.string.empty_login_password, Toast.LENGTH_SHORT).show();
        } else {
          credentials.password = pwd;
          CredentialsDao.getInstance().saveCredentials(credentials);
          final LoginTask loginTask = new LoginTask(ApplicationController.instance.getServiceRegistry().syncState, dialog.getContext(), dialog);
          loginTask.execute();
        }
        return;
      }
    }
  }
}
