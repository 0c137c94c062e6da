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
      // The login response stored at construction decides the outcome: success opens the
      // configuration dialog for the current layer prefix, and anything else shows the response
      // message.
      if(response.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
         ConfigurationDialogFragment.newInstance(ApplicationController.instance.getServiceRegistry().layerPrefix).show(this.parent.activity.getSupportFragmentManager(), "ConfigurationDialogFrag");
      } else {
         GeoFileUtils.showTextDialog(this.parent.activity, response.message);
      }
   }
}
