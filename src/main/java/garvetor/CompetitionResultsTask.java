/*
 * Fetches the ranked results of one competition from the garvetor web service on a background
 * thread and turns each returned record into a ConfigValues entry. doInBackground picks an HTTP
 * client, posts a JSON body holding competitionId, and on HTTP 200 walks the "records" array of
 * the "d" object, adding to results and counting done against total. The caller sets competitionId
 * and listener before execute, and reads results, total and done once onPostExecute has passed the
 * Boolean outcome to the listener.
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

import java.io.StringWriter;

import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.internal.connection.RealCall;

public final class CompetitionResultsTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Number of records in the parsed response; it stays 0 when the call fails or the records
     * array is empty.
     */
    public int total;
    /**
     * Filled in response order, one entry per record; entries added before a failing record are
     * kept even when the task returns false.
     */
    public java.util.ArrayList<ConfigValues> results = new java.util.ArrayList<ConfigValues>();
    /**
     * Records converted so far; it is advanced once per record, right after the entry is added to
     * results.
     */
    public int done;
    /**
     * Receives the outcome once in onPostExecute and is then cleared.
     */
    public ExportCallback listener;
    /**
     * Sent as competition_id, the only field of the request body, so it must be set before
     * execute.
     */
    public Long competitionId;

    @Override
    protected Boolean doInBackground(Void... voids) {
        OkHttpClient client = null;
        // On API level 25 (N_MR1) and below, a new client is built through createClient. Newer
        // devices reuse the one from getClient. Both use the shared syncState.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
        }
        else
        {
            client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.example/WebServices/garvetor/Competition.asmx/GetCompetitionResults");
        requestBuilder.header("gm_session_id", LayerConfig.getGarvetorSessionId());
        requestBuilder.header("Content-Type", "application/json; UTF-8");
        requestBuilder.header("gm_lang_code", "en");

        try {
            JsonFactory jfactory = new JsonFactory();
            StringWriter writer = new StringWriter();

            try {
                JsonGenerator jGenerator = jfactory.createGenerator(writer);
                jGenerator.writeStartObject();

                // Example: a competitionId of 42 gives the body {"competition_id":42}.
                jGenerator.writeNumberField("competition_id", competitionId);
                jGenerator.writeEndObject();
                jGenerator.close();
                jGenerator.flush();
            } catch (Exception ex) {
                Log.e("GarveTorCompResultsTask", "Exception during creation of read request", ex);
                writer = null;
            }
            String json = writer.toString();
            requestBuilder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
            Request request = requestBuilder.build();
            Response response = new RealCall(client, request, false).execute();

            int HttpResult = response.code();
            // Any status other than 200 ends the task with false. The response is closed here
            // because its body is never read.
            if (HttpResult != 200) {
                Log.e("GarveTorCompResultsTask", "Failed to get results statusCode " + HttpResult);
                response.close();
                return false;
            }
            try {
                // The service wraps its payload in a "d" object that carries a success flag and a
                // records array.
                JSONObject garveTorResponse = new JSONObject(response.body().string()).getJSONObject("d");
                if (garveTorResponse.getBoolean("success")) {
                    JSONArray resultsData = garveTorResponse.getJSONArray("records");
                    for (int i = 0; i < resultsData.length(); ++i) {
                        JSONObject rec = resultsData.getJSONObject(i);
                        // Assigned on every pass but always equal to the array length, so the
                        // first progress update already reports the full size.
                        total = resultsData.length();
                        // Progress is published as (total, done) before and after each record.
                        // onProgressUpdate only forwards to super, so nothing here displays it.
                        publishProgress(total, done);
                        ConfigValues stats = new ConfigValues();
                        stats.text = rec.getString("nick_name");
                        stats.sortOrder = rec.getInt("points");
                        long userId = rec.getLong("user_id");
                        // limit holds the 1-based position in the response, so ranks follow the
                        // server's order: the third record gets 3. points goes to sortOrder and
                        // nick_name to text.
                        stats.limit = i + 1;
                        results.add(stats);
                        ++done;
                        publishProgress(total, done);
                    }
                } else {
                    // When success is false, nothing is added, yet the task still returns true. The
                    // toast is shown from the main thread, as this one has no looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApplicationController.instance.getApplicationContext(), "Could not load competition results", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception ex) {
                // A missing field or malformed JSON lands here. Any entries added before the
                // failing record stay in results even though false is returned.
                Log.e("GarveTorCompResultsTask", "Exception while making call to Read for Results service", ex);
                return false;
            }
        }
        catch (Exception e) {
            Log.e("GarveTorCompResultsTask", "Exception while preparing call to Read for Results service", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... result) {
        super.onProgressUpdate(result);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            // The error text passed is always null for this task, so callers learn only the
            // Boolean. The reference is then dropped so the task no longer holds the callback.
            listener.onExportFinished(this, success, null);
            listener = null;
        }
    }
}
