/*
 * Asks the privacy web service which consents the signed-in user has given, and records whether
 * the email consent is among them. doInBackground builds an empty JSON body, checks for a session,
 * posts the request, and maps each outcome to true, or to false plus a localized errorMessage.
 * onPostExecute passes the result and errorMessage to the listener given to the constructor.
 * Callers read hasEmailConsent afterwards.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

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
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.internal.connection.RealCall;

public final class ConsentsTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Final and never cleared, so the task keeps the callback referenced for its whole lifetime.
     */
    public final ExportCallback listener;
    /**
     * Stays null on success. Every false return sets it to a string resource first.
     */
    public String errorMessage = null;
    /**
     * Only ever switched from false to true, and only by a matching consent record in a successful
     * response.
     */
    public boolean hasEmailConsent = false;

    public ConsentsTask(ExportCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Response response;
        try {
            JsonFactory jfactory = new JsonFactory();
            StringWriter writer = new StringWriter();

            JsonGenerator jGenerator = jfactory.createGenerator(writer);
            // The body is the empty object {}. The request carries no parameters beyond the
            // session header.
            jGenerator.writeStartObject();
            jGenerator.writeEndObject();
            jGenerator.close();
            jGenerator.flush();

            OkHttpClient client = null;
            // On API level 25 and below, a new client is built through createClient. Later levels
            // reuse the client from getClient.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState,10, true);
            }
            else
            {
                client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://api.example/WebServices/generic/Privacy.asmx/Consents");
            String sessionId = LayerConfig.getGarvetorSessionId();
            // Without a session, no request is sent. The message separates a missing login while
            // the network is up from having no connectivity.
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

            response = new RealCall(client, request, false).execute();
            ObjectMapper mapper = new ObjectMapper();
            // A non-200 reply is read as an AdaptiveErrorResponse. Its message, exception type and
            // stack trace are logged, and the user gets the generic server error text.
            if (response.code() != 200) {
                try {
                    AdaptiveErrorResponse adaptiveErrorResponse = mapper.readValue(response.body().string(), AdaptiveErrorResponse.class);
                    Log.e("GarveTorConsentsTask", "Consents failed with message:" +adaptiveErrorResponse.getMessage());
                    Log.e("GarveTorConsentsTask", "Consentsfailed with exceptiontype:" +adaptiveErrorResponse.getExceptionType());
                    Log.e("GarveTorConsentsTask", "Consents failed with stack trace: " +adaptiveErrorResponse.getStackTrace());
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
                    return false;
                } catch (IOException e1) {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
                    return false;
                }
            } else {
                try {
                    JSONObject garveTorResponse = new JSONObject(response.body().string()).getJSONObject("d");
                    if (garveTorResponse.getBoolean("success")) {
                        JSONArray consentData = garveTorResponse.getJSONArray("records");
                        // Every record is scanned. One record whose category is
                        // garvetor_user_email_consent is enough, and other categories are ignored.
                        // An empty records array still returns true, with hasEmailConsent left
                        // false.
                        for (int i = 0; i < consentData.length(); ++i) {
                            JSONObject consent = consentData.getJSONObject(i);
                            String category = consent.getString("category");
                            if (category.equals("garvetor_user_email_consent")) {
                                hasEmailConsent = true;
                            }
                        }
                        return true;
                    } else {
                        // A success flag of false sets the unknown error for the listener and also
                        // posts a short toast to the main looper, since this background thread
                        // cannot show UI.
                        errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ApplicationController.instance.getApplicationContext(), "Could not load consents", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                } catch (Exception e) {
                    errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
                    return false;
                }
            }
        }
        catch (IOException e) {
            errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (listener != null) {
            listener.onExportFinished(this, success, errorMessage);
        }
    }
}
