/*
 * Deletes one trip for a user through the GarveTor web service in the background and reports the
 * outcome to a listener on the main thread. doInBackground writes a JSON body holding the trip and
 * user ids, requires a stored session id, POSTs the body with OkHttp and turns the reply into a
 * Boolean. On each handled failure it sets errorMessage to a localized string that depends on the
 * kind of failure. onPostExecute then passes the result and that message to the listener.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import app.callback2.CallbackDispatcher;
import app.layers2.LayerConfig;
import app.gpx.ExportCallback;
import app.dravetra.AppUtil;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

/**
 * The Boolean result is true only when the server answers 200 and its content reports success.
 * Every handled failure returns false.
 */
public final class DeleteVisitedTask extends AsyncTask<Void, Integer, Boolean> {

    public ExportCallback listener;
    public final long tripId, userId;
    /**
     * Written on the background thread just before a false return and read later in onPostExecute;
     * it is never set on the success path, so it stays null there.
     */
    public String errorMessage;


    public DeleteVisitedTask(final long tripId, final long userId, @Nullable final CallbackDispatcher listener) {
        this.tripId = tripId;
        this.userId = userId;
        // The listener may be null; the delete still runs, but no one is told the outcome.
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(final Void... params) {

        final JsonFactory jsonFactory = new JsonFactory();
        final StringWriter writer = new StringWriter();
        final JsonGenerator jsonGenerator;
        okhttp3.Response response;
        int statusCode;

        // Build JSON request
        try {
            jsonGenerator = jsonFactory.createGenerator(writer);

            jsonGenerator.writeStartObject();
            jsonGenerator.writeNumberField("id", tripId);
            jsonGenerator.writeNumberField("user_id", userId);
            jsonGenerator.writeEndObject();

            // Closing the generator writes its buffered output into writer, which must happen
            // before writer.toString() is read further down.
            jsonGenerator.close();
            jsonGenerator.flush();
            // Older API levels get a specially configured client
            okhttp3.OkHttpClient client;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
            }
            else {
                client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
            }

            // Create call to GarveTor webservice
            final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

            builder.url("https://services.example/WebServices/garvetor/Trips.asmx/Delete");

            // Add session_id to headers
            String sessionId = LayerConfig.getGarvetorSessionId();
            // Without a session no request is sent. The message depends on connectivity: a
            // connected device gets the no-session text and an offline one gets the network-error
            // text.
            if (sessionId != null) {
                builder.header("gm_session_id", sessionId);
            } else {
                if (AppUtil.isNetworkConnected())
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
                else
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);

                return false;
            }

            // Setting header values
            builder.header("Content-Type", "application/json; UTF-8");
            builder.header("gm_lang_code", "en");
            String requestJsonString = writer.toString();

            // Attach json
            okhttp3.MediaType JSON
                    = okhttp3.MediaType.parse("application/json; charset=utf-8");
            okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, requestJsonString);
            builder.method("POST", body);

            // Make call
            okhttp3.Request request = builder.build();
            // Runs the call synchronously on this background thread, so network failures arrive as
            // IOException in the catch below.
            response = new okhttp3.internal.connection.RealCall(client, request, false).execute();

            final ObjectMapper objectMapper = new ObjectMapper();
            String responseBody;

            statusCode = response.code();
            // The whole body is read into a string before either branch parses it.
            responseBody = response.body().string();

            if (statusCode != 200) {
                AdaptiveErrorResponse errorResponse;
                // A non-200 reply is parsed as an error object whose fields are only logged, and
                // the user gets the generic server-error text. If that body does not parse,
                // Jackson throws an IOException, so the app-error text is used instead.
                errorResponse = objectMapper.readValue(responseBody, AdaptiveErrorResponse.class);
                Log.e("DeleteVisitedTask", "Session request failed with message:" + errorResponse.getMessage());
                Log.e("DeleteVisitedTask", "Session request failed with exceptiontype:" + errorResponse.getExceptionType());
                Log.e("DeleteVisitedTask", "Session request failed with stack trace: " + errorResponse.getStackTrace());
                errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                return false;
            } else {
                AdaptiveResponse repsonseVieab = objectMapper.readValue(responseBody, AdaptiveResponse.class);
                // A 200 reply can still fail: when content.success is false, the unknown-error
                // text is set.
                if (repsonseVieab.content.success)
                    return true;
                else {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                    return false;
                    }
                }
        } catch (IOException e) {
            // Any IOException from writing the JSON, from the call or from parsing ends here with
            // the app-error text and falls through to the final return false.
            errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
        }
        return false;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * Hands the result and any error message to the listener once and then releases it.
     */
    @Override
    public void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The message argument is null after a successful delete.
            listener.onExportFinished(this, result, errorMessage);
            listener = null;
        }
    }

    @Override
    public void onCancelled(final Boolean result) {
        super.onCancelled(result);
    }
}
