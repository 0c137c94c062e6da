/*
 * Resets the password for one e-mail address off the main thread and reports the outcome in the
 * reset dialog. onPreExecute builds a progress dialog that cannot be cancelled and keeps it in
 * progressDialog. doInBackground posts a JSON request naming the address to the authentication
 * service under baseUrl and maps the reply to a ResetResult. onPostExecute dismisses that dialog,
 * hides the fragment's loading view and shows a toast or an error text. The caller must set host,
 * baseUrl, email, context and session before execute, and host must be a ResetPasswordFragment or
 * the cast in onPostExecute throws.
 */
package app.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.regex.Pattern;

import app.dialog.ResetPasswordFragment;
import callbacks.LifecycleListener;
import app.map.layers.MapLayerHelper;
import app.dravetra.AppUtil;
import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import okhttp3.internal.connection.RealCall;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

public final class ResetPasswordTask extends AsyncTask<Void, Void, LoginUtility.ResetResult> {

    public LifecycleListener host;
    public String baseUrl;
    public String email;
    public Context context;
    public MapLayerHelper session;
    public AlertDialogWrapper progressDialog;

    @Override
    public final LoginUtility.ResetResult doInBackground(Void... voids) {
        try {
            // The endpoint is baseUrl with a fixed path appended, so a baseUrl that ends in "/"
            // gives "//" before Webservices.
            String url = baseUrl + "/Webservices/generic/Authentication.asmx/" + "ResetPass";

            OkHttpClient httpClient = LoginUtility.getClient(session);
            LoginUtility.ResetPasswordRequest resetRequest = new LoginUtility.ResetPasswordRequest();
            // The request holds a list of users, and only this one address is added to it.
            resetRequest.users.add(email);
            ObjectMapper mapper = new ObjectMapper();
            String resetJson = mapper.writeValueAsString(resetRequest);

            MediaType textMediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(textMediaType, resetJson);

            final Request resetRequestHttp = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json; UTF-8")
                .header("gm_lang_code", "en")
                .method("POST", body)
                .build();

            // The call runs synchronously on the background thread, so any I/O or JSON exception
            // from here on is caught below and becomes FAILURE.
            Response loginResponse = new RealCall(httpClient, resetRequestHttp, false).execute();
            final int statusCode = loginResponse.code();
            // Any status other than 200 becomes SERVER_ERROR, and the response is closed here
            // because its body is never read on this path.
            if (statusCode != 200) {
                loginResponse.close();
                return LoginUtility.ResetResult.SERVER_ERROR;
            }
            // After a 200 reply, a false success flag is reported as USER_DOES_NOT_EXIST rather
            // than as a general failure.
            AdaptiveResponse response = mapper.readValue(loginResponse.body().string(), AdaptiveResponse.class);
            if (response.getD().success) {
                return LoginUtility.ResetResult.SUCCESS;
            } else {
                return LoginUtility.ResetResult.USER_DOES_NOT_EXIST;
            }
        } catch (Exception e) {
            Log.e("LoginUtility", "Exception when resetting password", e);
            return LoginUtility.ResetResult.FAILURE;
        }
    }

    @Override
    public final void onPostExecute(LoginUtility.ResetResult loginResult) {
        // The progress dialog is dismissed first, whatever the result, because it cannot be closed
        // by the user.
        AppUtil.dismissSafely(progressDialog);
        ResetPasswordFragment fragment = (ResetPasswordFragment) host;
        fragment.loadingView.setVisibility(View.GONE);
        // An unknown user keeps the dialog open and replaces its description text, while success,
        // FAILURE and SERVER_ERROR all show a centred long toast and then dismiss the fragment.
        switch (loginResult) {
            case SUCCESS:
                Toast toast = Toast.makeText(fragment.getContext(), R.string.reset_password_success, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                fragment.dismiss();
                break;
            case USER_DOES_NOT_EXIST:
                fragment.descriptionText.setText(R.string.reset_password_invalid_user);
                break;
            case FAILURE:
            case SERVER_ERROR:
                Toast errorToast = Toast.makeText(fragment.getContext(), R.string.reset_password_server_error, Toast.LENGTH_LONG);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
                fragment.dismiss();
                break;

        }

    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.resetting_password);
        builder.setMessage(R.string.please_wait);
        // Back presses and outside touches cannot close the dialog, so it stays until
        // onPostExecute dismisses it.
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.setup();
        progressDialog = builder.create();
    }

}
