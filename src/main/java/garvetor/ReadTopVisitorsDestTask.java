/*
 * Fetches, on a worker thread, the top visitors of one destination from the start of a given year,
 * and appends each as a TopVisitorEntry to a list supplied by the caller. The JSON body uses the
 * same turmaal_id and date filters as the last-visitors query. It sorts on "row" with no direction
 * flag. doInBackground sets success only after all records parse, and onPostExecute passes that
 * flag to the callback. destinationId, year and results must be set before execute.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.util.ArrayList;

import app.gpx.ExportCallback;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ReadTopVisitorsDestTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Invoked once from onPostExecute, then set to null.
     */
    public ExportCallback callback = null;
    /**
     * Sent as the turmaal_id filter value with "=".
     */
    public long           destinationId;
    /**
     * Lower bound of the date filter: a year Y is sent as "Y-01-01T00:00:00.000Z" and compared
     * with ">=".
     */
    public int            year;
    /**
     * The caller must assign this before execute. Entries are appended and never cleared here.
     */
    public ArrayList<TopVisitorEntry> results;
    /**
     * Becomes true only when d.success is true and every record has been parsed. It stays false on
     * a non-200 reply or any exception.
     */
    private boolean success = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressWarnings("unused")
    @Override
    protected Void doInBackground(Void... voids) {

        JsonFactory jsonFactory = new JsonFactory();
        StringWriter stringWriter = new StringWriter();
        JsonGenerator jsonGenerator;

        try {
            jsonGenerator = jsonFactory.createGenerator(stringWriter);

            // Produces
            // {"start":0,"limit":10,"filter":{"filterColumns":[...],"sortColumns":[{"name":"row"}]}},
            // with sortColumns nested inside filter.
            jsonGenerator.writeStartObject();
            jsonGenerator.writeNumberField("start", 0);
            jsonGenerator.writeNumberField("limit", 10);
            jsonGenerator.writeObjectFieldStart("filter");

            jsonGenerator.writeArrayFieldStart("filterColumns");

            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("name", "turmaal_id");
            jsonGenerator.writeNumberField("value", this.destinationId);
            jsonGenerator.writeStringField("comparisonOperator", "=");
            jsonGenerator.writeStringField("logicalOperator", "AND");
            jsonGenerator.writeEndObject();

            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("name", "date");
            jsonGenerator.writeStringField("value", this.year + "-01-01T00:00:00.000Z");
            jsonGenerator.writeStringField("comparisonOperator", ">=");
            jsonGenerator.writeStringField("logicalOperator", "AND");
            jsonGenerator.writeEndObject();

            jsonGenerator.writeEndArray();

            jsonGenerator.writeArrayFieldStart("sortColumns");

            jsonGenerator.writeStartObject();
            // Unlike the last-visitors query, the sort entry carries only a column name, with no
            // sortDesc field.
            jsonGenerator.writeStringField("name", "row");
            jsonGenerator.writeEndObject();

            jsonGenerator.writeEndArray();

            jsonGenerator.writeEndObject();
            jsonGenerator.writeEndObject();

            jsonGenerator.close();
            jsonGenerator.flush();
        } catch (Exception e) {
            // stringWriter becomes null here, so the toString() call below throws inside the outer
            // try and no request goes out.
            Log.e("ReadTopVisitorsDestTask", "Exception during creation of read request", e);
            stringWriter = null;
        }

        okhttp3.OkHttpClient client;
        // API level 25 and below gets a freshly built client with createClient(syncState, 10,
        // true); newer releases reuse getClient.
        if (Build.VERSION.SDK_INT <= 25) {
            client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
        } else {
            client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        }
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();

        requestBuilder.url("https://api.example/WebServices/garvetor/Trips.asmx/ReadTopVisitorsDestination");

        // Sent without a session header or a preceding login.
        requestBuilder.header("Content-Type", "application/json; UTF-8");
        requestBuilder.header("gm_lang_code", "en");

        try {
            String data = stringWriter.toString();
            requestBuilder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), data));
            okhttp3.Request request = requestBuilder.build();
            client.getClass();
            // Executes synchronously on this worker thread; send errors are logged by the outer
            // catch.
            okhttp3.Response response = new okhttp3.internal.connection.RealCall(client, request, false).execute();
            int statusCode = response.code();

            // A non-200 status leaves results unchanged and success false.
            if (statusCode != 200) {
                // FAIL - Not ok
                Log.e("ReadTopVisitorsDestTask", "Failed to get results statusCode " + statusCode);
            } else {
                try {
                    JSONObject  fullResult = new JSONObject(response.body().string());
                    JSONObject dataNode = fullResult.getJSONObject("d");
                    boolean rslt = dataNode.getBoolean("success");
                    if (rslt) {
                        JSONArray vals = dataNode.getJSONArray("records");
                        for (int i = 0; i < vals.length(); i++) {
                            JSONObject valNode = vals.getJSONObject(i);

                            TopVisitorEntry res = new TopVisitorEntry();
                            res.nickName = "";
                            res.visits = 0;

                            // id, nick_name, visits and date must all be present. A missing one
                            // throws, which keeps the entries added so far and leaves success
                            // false.
                            int id = valNode.getInt("id");
                            String nickName = valNode.getString("nick_name");
                            int visits = valNode.getInt("visits");

                            // The date is sent as "/Date(<millis>)/"; it is only validated here
                            String start = valNode.getString("date");
                            // Example: "/Date(12345)/" gives "12345", which parses. A missing ')'
                            // makes indexOf return -1 so substring throws; a non-numeric value
                            // makes parseLong throw.
                            start = start.substring(start.indexOf('(') + 1, start.indexOf(')'));
                            Long.parseLong(start);
                            res.nickName = nickName;
                            res.visits = visits;

                            results.add(res);
                        }
                        this.success = true;
                    }
                } catch (Exception e) {
                    Log.e("ReadTopVisitorsDestTask", "Exception while making call to Read for Results service", e);
                }
            }
            // Closed on both the 200 and the non-200 path.
            response.close();
        } catch (Exception e) {
            Log.e("ReadTopVisitorsDestTask", "Exception while preparing call to Read for Results service", e);
        }
        return null;
    }

	@Override
	protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (this.callback != null) {
            // Reports false after a failed request or parse. In that case results
            // holds only what was added.
            this.callback.onExportFinished(this,this.success, null);
            this.callback = null;
        }
	}

	@Override
	protected void onCancelled(Void result) {
        // Only calls super. After cancellation onPostExecute does not run, so the callback is
        // never invoked.
        super.onCancelled(result);
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
