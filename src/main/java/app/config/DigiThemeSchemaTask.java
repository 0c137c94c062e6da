/*
 * Fetches one DigiTheme schema by UUID from the backend on a background thread and reports
 * completion to a listener. doInBackground posts {"uuid": uuid} as JSON together with the session
 * id from the settings store, parses the reply with Jackson, and on success keeps the decoded
 * DigTheme in digTheme. onPostExecute then calls the listener once. Failures are logged rather
 * than thrown, so digTheme stays null when the server reports an error or an exception is caught
 * before it is assigned.
 */
package app.config;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.DigTheme;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.GetDigiThemeResponse;

import org.json.JSONObject;

import app.background.FormDownloadTask;
import app.gpx.ExportCallback;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;

public final class DigiThemeSchemaTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Set to null after the first callback, so the listener is notified at most once.
     */
    public ExportCallback listener;

    public final String uuid;
    /**
     * Assigned only in the success branch of doInBackground; the listener reads it once the task
     * finishes.
     */
    public DigTheme digTheme = null;

    public DigiThemeSchemaTask(String uuid, FormDownloadTask stateListener) {
        listener = stateListener;
        this.uuid = uuid;
    }

    @Override
    protected final Void doInBackground(Void... params) {

        OkHttpClient client = LoginUtility.getClient(
            ApplicationController.instance.getServiceRegistry().syncState);

        // Built by appending the service path to the configured backend base address.
        final String URL = ApplicationController.instance.getServiceRegistry().backend
            + "/WebServices/generic/DigiTheme.asmx/GetDigiThemeByUuid";

        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("uuid", uuid);
            RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), requestBody.toString());

            Request.Builder builder = new Request.Builder();
            builder.url(URL);
            builder.header("Content-Type", "application/json; UTF-8");
            builder.header("gm_lang_code", "en");
            builder.header("gm_session_id",
                (String) ApplicationController.instance.getSettingsStore().sessionId);
            builder.method("POST", body);

            // The call runs synchronously and blocks this background thread until the response
            // arrives.
            Response response = new RealCall(client, builder.build(), false).execute();
            ObjectMapper mapper = new ObjectMapper();
            // Only when code() equals 200 is the body read as a GetDigiThemeResponse; any other value
            // reads it as an AdaptiveErrorResponse.
            if (response.code() == 200) {
                GetDigiThemeResponse sessionResponse =
                    mapper.readValue(response.body().string(), GetDigiThemeResponse.class);
                if (sessionResponse.isSuccess()) {
                    // The reply carries the theme as a JSON string inside getD(), so it is parsed
                    // a second time into DigTheme, and convertTypes then receives the column types
                    // sent alongside it.
                    digTheme = mapper.readValue(sessionResponse.getD().getDigThemeJson(),
                        DigTheme.class);
                    digTheme.convertTypes(sessionResponse.getD().getColumnTypes());
                } else {
                    // A reply that reports failure may or may not include an exception, which
                    // decides which message gets logged.
                    AdaptiveException ae = sessionResponse.getD().getException();
                    if (ae != null) {
                        Log.e("ImportDThemeSchemaTask",
                            "Retrieval of Digi Theme schema failed with code "
                                + ae.getCode() + " and msg " + ae.getMsg());
                        Log.e("ImportDThemeSchemaTask",
                            "Retrieval of Digi Theme schema failed with  exception "
                                + ae.getException());
                    } else {
                        Log.e("ImportDThemeSchemaTask",
                            "Retrieval of Digi Theme schema failed with no propagated exception");
                    }
                }
            } else {
                AdaptiveErrorResponse errorResponse = mapper.readValue(response.body().string(),
                    AdaptiveErrorResponse.class);
                Log.e("ImportDThemeSchemaTask", "Session request failed with message:"
                    + errorResponse.getMessage());
                Log.e("ImportDThemeSchemaTask", "Session request failed with exceptiontype:"
                    + errorResponse.getExceptionType());
                Log.e("ImportDThemeSchemaTask", "Session request failed with stack trace: "
                    + errorResponse.getStackTrace());
            }

        } catch (Exception ex) {
            // Any exception, whether from the network or from JSON mapping, ends the fetch here;
            // the listener is still called from onPostExecute.
            Log.e("ImportDThemeSchemaTask",
                "Exception during Adaptive read transaction", ex);
            return null;
        }
        return null;
    }

    @Override
    protected final void onCancelled(Void result) {
        // A cancelled task runs this instead of onPostExecute and does not notify the listener.
        super.onCancelled(result);
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (listener != null) {
            // The flag passed is true in every case, so the listener has to check digTheme to tell
            // a fetched schema from a failure.
            listener.onExportFinished(
                this,
                true,
                null);
            listener = null;
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
