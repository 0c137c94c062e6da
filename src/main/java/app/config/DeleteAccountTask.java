/*
 * Deletes the signed-in user's profile on the server in the background and reports the outcome to
 * a listener. doInBackground builds an HTTP client, attaches the stored session id and sends a
 * DELETE with an empty JSON body to the profile endpoint. It turns the response into a Boolean
 * and, on failure, a user-facing message in resultMessage. onPostExecute then hands both to the
 * listener on the main thread. resultMessage is written only on failure paths, so after a success
 * it is still null on a fresh task.
 */
package app.config;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.regex.Pattern;

import app.gpx.ExportCallback;
import account.ProfileListener;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import okhttp3.Response;

public final class DeleteAccountTask extends AsyncTask {

    /**
     * Built once per task from the server string resource, so ApplicationController.instance must
     * be set before the task is constructed.
     */
    public final String profileUrl = ApplicationController.instance.getResources().getString(R.string.server) + "/api/Profile/me";
    public ExportCallback listener;
    public String resultMessage;

    public DeleteAccountTask(ProfileListener profileFragment) {
        // This assignment compiles only because ProfileListener is a subtype of ExportCallback;
        // the fragment is told the outcome through onExportFinished.
        this.listener = profileFragment;

    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean valid = (Boolean) result;

        super.onPostExecute(valid);
        if (this.listener != null) {
            this.listener.onExportFinished(this, valid, this.resultMessage);
            // Cleared after the one notification, so a repeated call cannot notify twice and the
            // task stops holding the listener.
            this.listener = null;
        }

    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onCancelled(Object result) {
        super.onCancelled((Boolean) result);
    }


    @Override
    public final Object doInBackground(Object[] params) {
        Boolean isSuccess;

        try {
            // The generator writes only an opening and a closing brace, so the request body is the
            // JSON object {}.
            JsonFactory jsonFactory = new JsonFactory();
            StringWriter jsonObjectWriter = new StringWriter();
            JsonGenerator jsonGenerator = jsonFactory.createGenerator(jsonObjectWriter);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            jsonGenerator.flush();

            okhttp3.OkHttpClient httpClient;
            // API level 25 and below get a client from createClient with the arguments 10 and
            // TRUE, and newer levels use getClient; both take the registry's syncState.
            if (Build.VERSION.SDK_INT <= 25) {
                httpClient = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, Boolean.TRUE);
            } else {
                httpClient = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
            }

            okhttp3.Request.Builder sessionRequestBuilder = new okhttp3.Request.Builder();
            sessionRequestBuilder.url(profileUrl);
            String sessionId = (String) ApplicationController.instance.getSettingsStore().sessionId;

            // Without a session id no request is made, and the task fails with the no-session
            // message.
            if (sessionId == null) {
                resultMessage = ApplicationController.instance.getResources().getString(R.string.no_session_error_msg);
                isSuccess = false;
            } else {

                sessionRequestBuilder.header("gm_session_id", sessionId);
                sessionRequestBuilder.header("Content-Type", "application/json; UTF-8");
                sessionRequestBuilder.header("gm_lang_code", "en");
                String requestJson = jsonObjectWriter.toString();
                sessionRequestBuilder.method(
                        "DELETE",
                        okhttp3.RequestBody.create(
                                okhttp3.MediaType.parse("application/json; charset=utf-8"),
                                requestJson
                        )
                );

                okhttp3.Request request = sessionRequestBuilder.build();

                // Blocks until the response arrives, which is allowed because doInBackground runs
                // off the main thread.
                Response httpResponse = new okhttp3.internal.connection.RealCall(httpClient, request, false).execute();

                ObjectMapper objectMapper = new ObjectMapper();
                int statusCode = httpResponse.code();

                // Only 204 counts as success, so even a 200 fails. For a 404 the error body is
                // parsed and logged, and resultMessage becomes the server-error text followed by "
                // statusCode 404".
                if (statusCode != 204) {
                    AdaptiveErrorResponse errorResponse = objectMapper.readValue(httpResponse.body().string(), AdaptiveErrorResponse.class);
                    Log.e("DeleteUserAccountTask", "Session request failed with message:" + errorResponse.getMessage());
                    Log.e("DeleteUserAccountTask", "Session request failed with exceptiontype:" + errorResponse.getExceptionType());
                    Log.e("DeleteUserAccountTask", "Session request failed with stack trace: " + errorResponse.getStackTrace());

                    resultMessage = ApplicationController.instance.getResources().getString(R.string.delete_account_server_error_msg) + " statusCode " + statusCode;
                    isSuccess = false;
                } else {
                    isSuccess = true;
                }

            }

        } catch (Exception ex) {
            // Any exception lands here, such as a network failure or an error body that does not
            // parse as AdaptiveErrorResponse. The message is then the unknown-error text plus "
            // err: 2".
            resultMessage = ApplicationController.instance.getResources().getString(R.string.delete_account_unknown_error_msg) + " err: 2";
            isSuccess = false;
        }

        return isSuccess;
    }


}
