/*
 * Fetches one kind of GarveTor trip statistics for a year in the background, turns the reply into
 * a list of ConfigValues and reports the outcome to an ExportCallback. The request is built from
 * the public fields statisticsType, year, friluftsraadUuid and companyId, so they are set before
 * execute. The statistics type picks the endpoint through CategoryUtil and shapes the filters,
 * sort order and record parsing; year bounds the date filter. doInBackground fills results and
 * resultCount, and onPostExecute passes TRUE or FALSE to the listener.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import util.CategoryUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;
import okhttp3.MediaType;

public final class GarveTorStatisticsTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Goes up together with each append to results, so after a run it equals results.size().
     */
    public int resultCount = 0;
    public int statisticsType;
    public int year;
    public String friluftsraadUuid;
    /**
     * Filled on the worker thread and read by the listener afterwards. Each entry puts the name in
     * text, the score in sortOrder, the rank in limit and, for type 6, the average score in scale.
     */
    public ArrayList<ConfigValues> results = new ArrayList<ConfigValues>();
    public ExportCallback listener;
    /**
     * When set, it adds a bedrift_id filter for every type except 6.
     */
    public Long companyId;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... args) {
        OkHttpClient client = null;
        // Devices at API level 25 (N_MR1) or lower get a freshly built client with 10 and true;
        // newer devices use the shared client from getClient.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
        } else {
            client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        }

        Request.Builder builder = new Request.Builder();

        // The endpoint follows the category CategoryUtil gives for statisticsType, and only
        // categories 4 to 6 send the session header. Any other category leaves the URL unset, so
        // OkHttp's build() throws and the outer catch returns FALSE.
        switch (CategoryUtil.getCategory(statisticsType)) {
            case 0:
            case 1: {
                builder.url("https://services.example/WebServices/garvetor/Trips.asmx/ReadStatisticsWithSearch");
                break;
            }
            case 2:
            case 3: {
                builder.url("https://services.example/WebServices/garvetor/Trips.asmx/ReadUniqueDestinationsStatisticsWithSearch");
                break;
            }
            case 4: {
                builder.url("https://services.example/WebServices/garvetor/Trips.asmx/ReadPointStatistics");
                final String sessionId = LayerConfig.getGarvetorSessionId();
                builder.addHeader("gm_session_id", sessionId);
                break;
            }
            case 5: {
                builder.url("https://services.example/WebServices/garvetor/Trips.asmx/ReadAllCompaniesPointStatistics");
                final String sessionId = LayerConfig.getGarvetorSessionId();
                builder.addHeader("gm_session_id", sessionId);
                break;
            }
            case 6: {
                builder.url("https://services.example/WebServices/garvetor/Trips.asmx/ReadUniqueDestinationsStatistics");
                final String sessionId = LayerConfig.getGarvetorSessionId();
                builder.addHeader("gm_session_id", sessionId);
                break;
            }
            default:
                break;
        }

        builder.addHeader("Content-Type", "application/json; UTF-8");
        builder.addHeader("gm_lang_code", "en");

        try {
            JsonFactory jsonfactory = new JsonFactory();
            // buildRequestBody returns null when generation fails; toString then throws, and the
            // outer catch returns FALSE.
            StringWriter requestWriter = buildRequestBody(jsonfactory);
            String requestBody = requestWriter.toString();

            builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody));

            RealCall httpCall = new RealCall(client, builder.build(), false);
            // The call is synchronous and blocks the worker thread until the reply or an
            // exception.
            final Response response = httpCall.execute();

            int statusCode = response.code();
            if(statusCode == 200) {
                ResponseBody body = response.body();

                try {
                    JSONObject adaptiveResult = new JSONObject(body.string());

                    // The payload sits under d; a missing d, success or records key throws
                    // JSONException, which the inner catch turns into FALSE.
                    JSONObject dObject = adaptiveResult.getJSONObject("d");

                    boolean success = dObject.getBoolean("success");

                    // When success is false nothing is added, yet the method still returns TRUE
                    // with results empty.
                    if(success) {
                        JSONArray recordArray = dObject.getJSONArray("records");

                        // Rank counter shared across the loop. For types 5, 6 and 7 it gives the
                        // first record limit 1, the second 2, and so on.
                        int place = 0;
                        for(int i = 0; i < recordArray.length(); i++) {
                            JSONArray statisticsObjectRecordArray = recordArray.getJSONArray(i);
                            ConfigValues record = new ConfigValues();
                            record.sortOrder = 0;
                            record.text = "";
                            // Company rankings are numbered in the order they arrive
                            if (statisticsType == 5 || statisticsType == 6 || statisticsType == 7) {
                                place++;
                                // For types 5 and 7, a later place key in the same record
                                // overwrites this value. Type 6 has its own key branch, so its
                                // rank always stays the arrival position.
                                record.limit = place;
                            }

                            // Each record is an array of objects with Key and Value, read in
                            // order; a key seen twice keeps the later value.
                            for(int propertyIndex = 0; propertyIndex < statisticsObjectRecordArray.length(); propertyIndex++) {
                                JSONObject propertyObject = statisticsObjectRecordArray.getJSONObject(propertyIndex);

                                String propertyKey = propertyObject.getString("Key");

                                // Type 6 records use company keys: bedrift_navn as text,
                                // total_poeng as sortOrder and snitt_poeng as scale. Every other
                                // type uses nick_name, aggregate and place.
                                if (statisticsType == 6) {
                                    if (propertyKey.equals("bedrift_navn")) {
                                        record.text = propertyObject.getString("Value");
                                    } else if (propertyKey.equals("total_poeng")) {
                                        record.sortOrder = propertyObject.getInt("Value");
                                    } else if (propertyKey.equals("snitt_poeng")) {
                                        record.scale = propertyObject.getDouble("Value");
                                    } else if (propertyKey.equals("antall_deltagere")) {
                                        int antall = propertyObject.getInt("Value");
                                    } else if (propertyKey.equals("bedrift_id")) {
                                        int bedrift_id = propertyObject.getInt("Value");
                                        if (companyId != null) {
                                            int bid = companyId.intValue();
                                        }
                                    }
                                } else if (propertyKey.equals("nick_name")) {
                                    record.text = propertyObject.getString("Value");
                                } else if (propertyKey.equals("aggregate")) {
                                    record.sortOrder = propertyObject.getInt("Value");
                                } else if (propertyKey.equals("place")) {
                                    record.limit = propertyObject.getInt("Value");
                                }
                            }

                            results.add(record);
                            resultCount++;

                            // Publishes (0, count) after each record; onProgressUpdate here only
                            // defers to the base class.
                            publishProgress(0, resultCount);
                        }
                    }
                }
                catch (Exception e) {
                    Log.e("GarveTorStatisticsTask", "Exception while making call to Read for Results service", e);
                    return Boolean.FALSE;
                }
            }
            else {
                Log.e("GarveTorStatisticsTask", "Failed to get results statusCode " + statusCode);
                // Only the non-200 branch closes the response explicitly; on 200 the body is
                // consumed by string().
                response.close();
                return Boolean.FALSE;
            }
        }
        catch (Exception e) {
            Log.e("GarveTorStatisticsTask", "Exception while preparing call to Read for Results service", e);
            return Boolean.FALSE;
        }

        // Reached after a successful parse and also when the service reports failure.
        return Boolean.TRUE;
    }

    /**
     * Produces start, limit, a filter holding filterColumns and sortColumns, and an empty search
     * string, all as JSON. Returns null if any write fails.
     */
    public StringWriter buildRequestBody(JsonFactory factory) {
        StringWriter requestWriter = new StringWriter();
        JsonGenerator generator;

        // Local copy read by the friluftsraad filter below.
        String friluftsraadUuid2 = friluftsraadUuid;

        try {
            generator = factory.createGenerator(requestWriter);
            generator.writeStartObject();
            // Both start and limit are sent as 0.
            generator.writeNumberField("start", 0);
            generator.writeNumberField("limit", 0);
            generator.writeObjectFieldStart("filter");
            generator.writeArrayFieldStart("filterColumns");

            // For this friluftsraad, company statistics after 2022 cover April to November only
            if("ff0b7103-c420-4a3e-8a16-51f0c333da5e".equals(friluftsraadUuid) && year > 2022 && (statisticsType == 5 || statisticsType == 6 || statisticsType == 7)) {
                // With this branch the window runs from the first of April up to, but not
                // including, the first of December of the same year, so December is left out.
                generator.writeStartObject();
                generator.writeStringField("name", "date");
                generator.writeStringField("value", year + "-04-01T00:00:00.000Z");
                generator.writeStringField("comparisonOperator", ">=");
                generator.writeStringField("logicalOperator", "AND");
                generator.writeEndObject();

                generator.writeStartObject();
                generator.writeStringField("name", "date");
                generator.writeStringField("value", year + "-12-01T00:00:00.000Z");
                generator.writeStringField("comparisonOperator", "<");
                generator.writeStringField("logicalOperator", "AND");
                generator.writeEndObject();
            }
            else {
                // Otherwise the window is the whole calendar year: from January 1 of year up to,
                // but not including, January 1 of the next year.
                generator.writeStartObject();
                generator.writeStringField("name", "date");
                generator.writeStringField("value", year + "-01-01T00:00:00.000Z");
                generator.writeStringField("comparisonOperator", ">=");
                generator.writeStringField("logicalOperator", "AND");
                generator.writeEndObject();

                generator.writeStartObject();
                generator.writeStringField("name", "date");
                generator.writeStringField("value", (year + 1) + "-01-01T00:00:00.000Z");
                generator.writeStringField("comparisonOperator", "<");
                generator.writeStringField("logicalOperator", "AND");
                generator.writeEndObject();
            }

            // The friluftsraad filter is sent only for types 1, 3 and 6, and only when a UUID is
            // set.
            if (statisticsType == 1 || statisticsType == 3 || statisticsType == 6) {
                if (friluftsraadUuid2 != null) {
                    generator.writeStartObject();
                    generator.writeStringField("name", "selected_friluftsraad_uuid");
                    generator.writeStringField("value", friluftsraadUuid2);
                    generator.writeStringField("comparisonOperator", "=");
                    generator.writeStringField("logicalOperator", "AND");
                    generator.writeEndObject();
                }
            }

            if(statisticsType != 6)
            {
                if (companyId != null) {
                    generator.writeStartObject();
                    generator.writeStringField("name", "bedrift_id");
                    generator.writeNumberField("value", companyId);
                    generator.writeStringField("comparisonOperator", "=");
                    generator.writeStringField("logicalOperator", "AND");
                    generator.writeEndObject();
                }
            }

            generator.writeEndArray();
            generator.writeArrayFieldStart("sortColumns");

            generator.writeStartObject();
            // Types 5 and 7 sort by aggregate and type 6 by snitt_poeng, both descending; every
            // other type sorts by row ascending. The flag is sent as the text true or false, not
            // as a JSON boolean.
            if (statisticsType == 5 || statisticsType == 7) {
                generator.writeStringField("name", "aggregate");
                generator.writeStringField("sortDesc", "true");
            }
            else if(statisticsType == 6) {
                generator.writeStringField("name", "snitt_poeng");
                generator.writeStringField("sortDesc", "true");
            }
            else {
                generator.writeStringField("name", "row");
                generator.writeStringField("sortDesc", "false");
            }
            generator.writeEndObject();
            generator.writeEndArray();
            // This closes filter, so search is written at the top level. close() then ends the
            // still-open root object, since Jackson's generator auto-closes open structures by
            // default.
            generator.writeEndObject();

            generator.writeStringField("search", "");

            generator.close();
            generator.flush();

            return requestWriter;
        }
        catch (Exception e) {
            Log.e("GarveTorStatisticsTask", "Exception during creation of read request", e);
        }

        // Reached only after an exception, so callers get either the complete writer or null.
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... resultsCountArray) {
        super.onProgressUpdate(resultsCountArray);
    }

    @Override
    public void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        if(listener != null) {
            // The result is passed with null as the third argument, and the reference is then
            // dropped so the task no longer holds the callback.
            listener.onExportFinished(this, result, null);
            listener = null;
        }
    }
}
