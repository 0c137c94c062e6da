package app.search;

import adaptive.dialogs.ConfigurationDialogFragment;
import app.dialog.PasswordRenewCallback;
import app.dravetra.GeoFileUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

/**
 * Runs after the password renewal prompt and finishes the pending login.
 */
public final class LoginSessionCallback implements PasswordRenewCallback {

   public final LoginResponseHandler parent;

   public final LoginUtility.LoginResponse response;


   public LoginSessionCallback(LoginResponseHandler parent, LoginUtility.LoginResponse response) {
      this.parent = parent;
      this.response = response;
   }

   @Override
   public final void onCancelled() {
      // Cancelling the renewal shows the no-session error.
      GeoFileUtils.showResourceDialog(this.parent.activity, R.string.no_session_error_msg);
   }

   @Override
   public final void onRenewed() {
      // Throws NullPointerException if syncState is not set.
      ApplicationController.instance.getServiceRegistry().syncState.getClass();
      LoginUtility.LoginResponse response = this.response;
      // The stored response is the server denial that the renewal answered; RenewPasswordDialog
      // calls this only after its own login succeeded, so the configuration dialog opens for the
      // current layer prefix as after a first successful login. Any other stored status shows the
      // response message.
      if(response.status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
         ConfigurationDialogFragment.newInstance(ApplicationController.instance.getServiceRegistry().layerPrefix).show(this.parent.activity.getSupportFragmentManager(), "ConfigurationDialogFrag");
      } else {
         GeoFileUtils.showTextDialog(this.parent.activity, response.message);
      }
   }
}
