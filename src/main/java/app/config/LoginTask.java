/*
 * Signs in against the backend in the background while a blocking progress dialog is shown.
 * onPreExecute opens the dialog. doInBackground authenticates with the stored credentials and, on
 * success, stores version info in the service registry. onPostExecute dismisses the dialog, copies
 * the returned roles into the saved credentials and passes the response to the LoginCallback. The
 * dialog field links the first and last of these steps.
 */
package app.config;

import android.content.Context;
import android.os.AsyncTask;

import app.map.layers.MapLayerHelper;
import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

public final class LoginTask extends AsyncTask {

    public final MapLayerHelper request;
    public final LoginCallback callback;
    public AlertDialogWrapper dialog;
    public final Context context;

    @Override
    public final void onPostExecute(Object result) {
        LoginUtility.LoginResponse loginResponse = (LoginUtility.LoginResponse) result;

        AppUtil.dismissDialog(dialog);

        if(loginResponse.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            CredentialsDao credentialsDao = (CredentialsDao) ApplicationController.instance.getServiceRegistry().getService("credentials");

            // The credentials are loaded again rather than reusing the ones that were sent, and
            // only the three role fields are overwritten before saving.
            Credentials credentials = credentialsDao.loadCredentials();

            credentials.roles = loginResponse.roles;
            credentials.rolesInternal = loginResponse.internalRoles;
            credentials.groupRoles = loginResponse.groupIds;

            credentialsDao.saveCredentials(credentials);

            ApplicationController.instance.getServiceRegistry();

            ApplicationController.instance.getServiceRegistry();
        }

        // The callback is skipped for a cancelled task, but the role update above has already run
        // by then.
        if (!isCancelled()) {
            this.callback.onLoginResult(loginResponse);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();


        AlertDialogBuilder builder = new AlertDialogBuilder(context);

        builder.title(R.string.sign_in);
        builder.content(R.string.please_wait);

        // Both flags are off so the user cannot close the dialog; it is onPostExecute that
        // dismisses it.
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;

        builder.progress();

        this.dialog = builder.show();
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Object[] params = objArr;
        Credentials requestData = ((CredentialsDao)ApplicationController.instance.getServiceRegistry().getService("credentials")).loadCredentials();

        String serverUrl = ApplicationController.instance.getServiceRegistry().backend;

        LoginUtility.LoginResponse loginResponse2;
        // A missing backend URL falls back to a fixed default, and that same URL is then used for
        // the version request.
        if(serverUrl == null) {
            serverUrl = "https://server.example";
            loginResponse2 = LoginUtility.authenticate(this.request, serverUrl, requestData, false);
        } else {
            loginResponse2 = LoginUtility.authenticate(this.request, serverUrl, requestData, false);
        }

        // Version info is fetched only after a successful authentication.
        if (loginResponse2.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            LoginUtility.AdaptiveVersionInfo versionInfo = LoginUtility.fetchVersionInfo(this.request, serverUrl);
            ApplicationController.instance.getServiceRegistry().versionInfo = versionInfo;
        }

        return loginResponse2;
    }



    public LoginTask(MapLayerHelper request, Context context, LoginCallback callback) {
        this.callback = callback;
        this.context = context;
        this.request = request;
    }
}
