/*
 * Handles the end of an account task for the profile screen. On success it logs in with the stored
 * username and password, and a LoginResultCallback carrying this object and its registering flag
 * receives the result. On failure it records the message on the fragment and shows it.
 */
package bratevel;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.gpx.ExportCallback;
import util.ListUtils;
import no.soldetec.ApplicationController;
import garvetor.LoginTask;

public final class RegistrationTaskCallback implements ExportCallback {

    public final GarvetorProfileFragment fragment;
    public final String username;
    public final String password;
    public final boolean registering;

    public RegistrationTaskCallback(GarvetorProfileFragment fragment, String username, String password, boolean registering) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.registering = registering;
    }

    @Override
    public final void onExportFinished(AsyncTask task, boolean success, String message) {

        if (success) {
            new LoginTask(username, password, new LoginResultCallback(this, registering)).execute();
        } else {
            // The failure path hides progress and shows the register button again so the user can
            // retry.
            fragment.loadError = message;
            ListUtils.showToast(ApplicationController.instance, message, Toast.LENGTH_LONG);
            fragment.progressLayout.setVisibility(View.GONE);
            fragment.registerButton.setVisibility(View.VISIBLE);
        }
    }
}
