/*
 * Records the user's acceptance of the email consent category with the privacy web service.
 * doInBackground serialises the fixed category and version, requires a garvetor session, posts the
 * request and reduces the reply to true or false. Each failure sets errorMessage from a string
 * resource. onPostExecute then passes both to the listener supplied at construction.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.internal.connection.RealCall;

public final class EmailConsentTask extends AsyncTask<Void, Integer, Boolean> {
    public final ExportCallback listener;
    /**
     * Null after success. Each false return sets it first.
     */
    public String errorMessage = null;

    public EmailConsentTask(ExportCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Response response;
        try {
            JsonFactory jfactory = new JsonFactory();
            StringWriter writer = new StringWriter();

            JsonGenerator jGenerator = jfactory.createGenerator(writer);
            jGenerator.writeStartObject();

            jGenerator.writeStringField("category", "garvetor_user_email_consent");
            jGenerator.writeNumberField("version", 1);
            jGenerator.writeEndObject();
            // Body sent: {"category":"garvetor_user_email_consent","version":1}.
            jGenerator.close();
            jGenerator.flush();
            OkHttpClient client = null;

            // API level 25 and below get a newly built client from createClient. Later levels
            // reuse the one from getClient.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState,10, true);
            }
            else
            {
                client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://api.example/WebServices/generic/Privacy.asmx/Accept");
            String sessionId = LayerConfig.getGarvetorSessionId();
            // No request is made without a session id. The network state decides between the
            // no-session and the network message.
            if(sessionId == null) {
                if (AppUtil.isNetworkConnected()) {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
                } else {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);

                }
                return false;
            }
            requestBuilder.header("gm_session_id", sessionId);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            String jsonString = writer.toString();
            requestBuilder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
            Request request = requestBuilder.build();

            // Runs synchronously on this background thread, so the response is available on the
            // next line.
            response = new RealCall(client, request, false).execute();

            ObjectMapper mapper = new ObjectMapper();
            // On a non-200 reply, the body is decoded as AdaptiveErrorResponse only for logging.
            // The user-facing text is the generic server error, or the app error if decoding
            // fails.
            if(response.code() != 200) {
                try {
                    AdaptiveErrorResponse adaptiveErrorResponse = mapper.readValue(response.body().string(), AdaptiveErrorResponse.class);
                    Log.e("GarveTorEmailConsentTask", "Accept consent failed with message:" +adaptiveErrorResponse.getMessage());
                    Log.e("GarveTorEmailConsentTask", "Accept consent failed with exceptiontype:" +adaptiveErrorResponse.getExceptionType());
                    Log.e("GarveTorEmailConsentTask", "Accept consent failed with stack trace: " +adaptiveErrorResponse.getStackTrace());
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                    return false;
                } catch (IOException e1) {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
                    return false;
                }
            } else {
                // A 200 reply is mapped to AdaptiveResponse. If it cannot be mapped, the
                // IOException reaches the outer catch and the app error text is used.
                AdaptiveResponse adaptiveResponse = mapper.readValue(response.body().string(), AdaptiveResponse.class);
                    // Only content.success decides the result. No detail from a refused acceptance
                    // is passed on, so the listener gets the unknown error.
                    if (adaptiveResponse.content.success) {
                        return true;
                    } else {
                        errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                        return false;
                    }
                }
            } catch (IOException e) {
            errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (listener != null) {
            // Reports success with a null message, and failure with the text set above.
            listener.onExportFinished(this, success, errorMessage);
        }
    }
}
