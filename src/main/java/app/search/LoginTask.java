/*
 * Logs a user in through an AsyncTask. doInBackground authenticates the stored credentials under
 * the given user name, and fetches version info into the service registry only after success.
 * onPostExecute runs on the UI thread and copies roles and the user uuid into the credentials.
 * When both are present it switches the backend, the layer prefix and the saved preferences,
 * notifies the backend listeners and finishes the activity with result 1. An unreachable server
 * can lead to offline use through ReloginDialogListener, and a denial marks the password field.
 * Both completion paths clear the activity's loginTask and hide the progress indicator.
 */
package app.search;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.callback2.ApplicationModel;
import app.callback2.BackendChangeListener;
import app.layers2.LayerConfig;
import app.selection.AlertDialogBuilder;
import app.support.MultiPurposeHelper;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.LoginActivity;

public final class LoginTask extends AsyncTask<Void, Void, LoginUtility.LoginResponse> {

   public final LoginActivity activity;

   /**
    * These credentials are sent to authenticate and, after success, updated with roles and the
    * user uuid and saved.
    */
   public final Credentials credentials;

   public final String username;


   public LoginTask(LoginActivity activity, Credentials credentials, String username) {
      this.activity = activity;
      this.credentials = credentials;
      this.username = username;
   }

   @Override
   public final LoginUtility.LoginResponse doInBackground(Void... params) {
      ApplicationController.instance.getServiceRegistry();
      // This LayerConfig is built for this login attempt only, and a separate one is stored in the
      // model after a full success.
      LayerConfig config = new LayerConfig();
      config.tileCache = new app.layers.FeatureGate(21);
      LoginUtility.LoginResponse response = LoginUtility.authenticate(config, this.username, this.credentials, true);
      if(response.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
         // Version info is requested from the server name held by the activity, using the same
         // config as the login.
         LoginUtility.AdaptiveVersionInfo info = LoginUtility.fetchVersionInfo(config, this.activity.serverName);
         ApplicationController.instance.getServiceRegistry().versionInfo = info;
      }

      return response;
   }

   @Override
   public final void onCancelled() {
      LoginActivity activity = this.activity;
      // The activity's reference to this task is dropped, just as on normal completion.
      activity.loginTask = null;
      activity.showProgress(false);
   }

   @Override
   public final void onPostExecute(LoginUtility.LoginResponse response) {
      LoginActivity activity = this.activity;
      // The reference is cleared before any branch, so every outcome leaves loginTask null.
      activity.loginTask = null;
      LoginUtility.LoginResponse.LoginStatus status = response.status;
      if(status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
         CredentialsDao credentialsDao = (CredentialsDao)ApplicationController.instance.getServiceRegistry().getProvider("credentials");
         Credentials credentials = this.credentials;
         // Roles and uuid are copied and saved before they are checked, so a login that lacks
         // roles is still stored.
         credentials.roles = response.roles;
         credentials.rolesInternal = response.internalRoles;
         credentials.groupRoles = response.groupIds;
         credentials.userUuid = response.userData.getUuid();
         credentialsDao.saveCredentials(credentials);
         // Missing roles is checked before a missing uuid. Either case shows only a dialog and
         // leaves the activity open.
         if(credentials.roles == null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setMessageRes(R.string.adaptive_missing_roles);
            dialog.setPositiveButton(R.string.ok);
            dialog.show();
         } else if(credentials.userUuid == null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setMessageRes(R.string.adaptive_userdata_fetch_failed);
            dialog.setPositiveButton(R.string.ok);
            dialog.show();
         } else {
            ApplicationController.instance.getServiceRegistry();
            ApplicationController.instance.getServiceRegistry();
            ApplicationController.instance.getServiceRegistry().lastMessage = credentials.userUuid;
            ApplicationModel model = ApplicationController.instance.getServiceRegistry();
            String serverName = activity.serverName;
            String guuid = activity.guuid;
            int guiId = activity.guiId;
            model.backend = serverName;
            model.layerPrefix = guuid;
            LayerConfig config = new LayerConfig();
            config.tileCache = new app.layers.FeatureGate(21);
            model.syncState = config;
            // A null or empty server name also clears the location tracker's backend URL.
            if(serverName == null || serverName.equals("")) {
               model.locationTracker.backendUrl = "";
            }

            // Each setting is committed synchronously in its own editor, and selectedMap is set to
            // "dummy".
            ApplicationController.instance.preferences.edit().putString("AdaptiveBackend", serverName).commit();
            ApplicationController.instance.preferences.edit().putString("AdaptiveGuuid", guuid).commit();
            ApplicationController.instance.preferences.edit().putInt("AdaptiveGuiID", guiId).commit();
            ApplicationController.instance.preferences.edit().putString("selectedMap", "dummy").commit();
            // cachedLayers is cast to a list of BackendChangeListener, and each entry is told the
            // new server name.
            for(BackendChangeListener listener : (ArrayList<BackendChangeListener>)model.cachedLayers) {
               listener.adaptiveBackendChanged(serverName);
            }

            ApplicationController.instance.getServiceRegistry();
            SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
            // The enabled POI and track category selections are removed in a single commit.
            editor.remove("enabledPoiCategories");
            editor.remove("enabledTrackCategories");
            editor.commit();
            // Result code 1 marks a completed login, while the offline path in
            // ReloginDialogListener sets 2.
            activity.setResult(1);
            activity.finish();
         }
      } else if(status == LoginUtility.LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE) {
         Credentials stored = ((CredentialsDao)ApplicationController.instance.getServiceRegistry().getProvider("credentials")).loadCredentials();
         // Offline use is offered only when the typed user name and password both equal the stored
         // ones. No stored credentials, or a mismatch, each show an OK-only dialog with its own
         // message.
         if(stored != null && activity.passwordField.getText().toString().equals(stored.password) && activity.usernameField.getText().toString().equals(stored.username)) {
            ApplicationController.instance.getServiceRegistry();
            ApplicationController.instance.getServiceRegistry();
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setMessageRes(R.string.adaptive_server_unreachable_relogin);
            dialog.setPositiveButton(R.string.adaptive_use_offline);
            dialog.setNegativeButton(R.string.cancel);
            dialog.callback = new ReloginDialogListener(this);
            dialog.show();
         } else if(stored == null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setMessageRes(R.string.adaptive_server_unreachable);
            dialog.setPositiveButton(R.string.ok);
            dialog.show();
         } else {
            ApplicationController.instance.getServiceRegistry();
            ApplicationController.instance.getServiceRegistry();
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.setMessageRes(R.string.adaptive_server_unreachable_user_mismatch);
            dialog.setPositiveButton(R.string.ok);
            dialog.show();
         }
      } else if(status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL || status == LoginUtility.LoginResponse.LoginStatus.INVALID_USER_NAME_OR_PASSWORD) {
         // A denial or a wrong user name or password; other statuses only hide the progress indicator below.
         activity.passwordField.setError(activity.getString(R.string.error_incorrect_password));
         activity.passwordField.requestFocus();
      }

      // This runs on every path, including after finish on success.
      activity.showProgress(false);
   }
}
