/*
 * Downloads every codelist the metadata model requires, stores each through CodelistDao, and then
 * tells the metadata model to refresh its codelists. doInBackground first sorts the required names
 * into two kinds. Codelists with a source path are posted to backend plus that path. Custom names
 * of the form theme uuid;key column;value column are read through the generic ReadAny data view. A
 * failure in one codelist is logged and skipped, so the rest still load, and onPostExecute reports
 * success to the listener either way. Progress counts only the sourced codelists: total is set
 * before their loop and done grows after each one.
 */
package app.config;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveRecord;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gpx.ExportCallback;
import app.storage2.CodelistDao;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;
import app.action.ActionCallback;

public final class LoadCodelistsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set once in the constructor and called without a null check in onPostExecute, so a non-null
     * callback is required.
     */
    public final ExportCallback listener;
    public final ProgressBar progressBar;
    public final TextView progressText;
    /**
     * Reused for each sourced codelist request in the second loop; the custom loop creates its own
     * mappers.
     */
    public final ObjectMapper mapper = new ObjectMapper();

    /**
     * Written on the worker thread and read in onProgressUpdate on the UI thread to show done out
     * of total.
     */
    public int total = 0;
    public int done = 0;

    public LoadCodelistsTask(final ActionCallback callback) {
        this.listener = callback;
        this.progressBar = null;
        this.progressText = null;
    }

    @Override
    public final Void doInBackground(final Void... voids) {
        MetadataModel metadataModel = ApplicationController.instance.getServiceRegistry().metadataModel;

        String[] codelistNames = metadataModel.getRequiredCodelists();
        List<Codelist> codelists = new ArrayList<>();
        List<String> customCodelists = new ArrayList<>();
        // Sorting rules: a name the model knows and that has a source goes to codelists. A name
        // with no model entry, or one without a source, goes to customCodelists only if it
        // contains ';'. A name without ';' is logged when unknown and silently dropped when it is
        // known but has no source.
        for (String codelist : codelistNames) {
            Codelist foundCodelist = MetadataModel.getInstance().getCodelist(codelist);
            if (foundCodelist == null) {
                String[] codelistParts = codelist.split(";");
                if (codelistParts.length > 1)
                    customCodelists.add(codelist);
                else
                    Log.e("LoadCodelistsTask", "Could not find codelist " + codelist);
            } else {
                if (foundCodelist.getSource() != null)
                    codelists.add(foundCodelist);
                else {
                    String[] codelistParts = codelist.split(";");
                    if (codelistParts.length > 1)
                        customCodelists.add(codelist);
                }
            }
        }

        // The label lets a bad record inside the inner loop abandon the current codelist and go on
        // with the next one.
        codelistLoop:
        for (String customCodelist : customCodelists) {
            // Three parts are read, e.g. "t1;code;label" gives theme t1, key column code and value
            // column label.
            String[] codelistParts = customCodelist.split(";");
            String themeUUID = codelistParts[0];
            String keyColum = codelistParts[1];
            String valueColum = codelistParts[2];

            // Asks for only the key and value columns, without geometry, from row 0 up to 100000
            // rows, with an empty filter.
            String json = "{\"request\":{\"theme_uuid\":\"" + themeUUID + "\"," +
                    "\"columns\":[\"" + keyColum + "\",\"" + valueColum + "\"]," +
                    "\"filter\":{\"greedy\":true,\"filterColumns\":[],\"sortColumns\":[],\"defaultFilter\":[],\"distinctColumns\":[]},\"excludeGeometry\":true," +
                    "\"start\":0,\"limit\":100000,\"extraParams\":[]}}";
            OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

            String url = ApplicationController.instance.getServiceRegistry().backend + "/WebServices/client/DataView.asmx/ReadAny";
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId);
            builder.addHeader("Content-Type", "application/json; UTF-8");
            builder.addHeader("gm_lang_code", "en");

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            builder.method("POST", body);
            try {
                final Response response = new RealCall(client, builder.build(), false).execute();
                final int statusResponse = response.code();
                final ObjectMapper objectMapper = new ObjectMapper();
                final ResponseBody responseBody = response.body();
                if (statusResponse != 200) {
                    String source = responseBody.string();
                    AdaptiveErrorResponse adaptiveErrorResponse = objectMapper.readValue(source, AdaptiveErrorResponse.class);
                    Log.e("LoadCodelistsTask", "Session request failed with message:" + adaptiveErrorResponse.getMessage());
                    Log.e("LoadCodelistsTask", "Session request failed with exceptiontype:" + adaptiveErrorResponse.getExceptionType());
                    Log.e("LoadCodelistsTask", "Session request failed with stack trace: " + adaptiveErrorResponse.getStackTrace());
                    // A failed request skips this codelist without saving anything; an error body
                    // that is not JSON throws instead and is logged by the catch below.
                    continue;
                }
                // Parsed with org.json rather than Jackson because the record keys are the column
                // names from the spec, not fixed fields.
                JSONObject json2 = new JSONObject(responseBody.string());
                JSONObject d = json2.getJSONObject("d");
                boolean success = d.getBoolean("success");
                if (success) {
                    JSONArray recordsArray = d.getJSONArray("records");
                    Codelist codelist = new Codelist();
                    // The full spec string becomes the stored name, so later lookups use the same
                    // "uuid;key;value" form.
                    codelist.setName(customCodelist);
                    for (int i = 0; i < recordsArray.length(); i++) {
                        JSONObject object = recordsArray.getJSONObject(i);
                        Integer code;
                        try {
                            // A key that cannot be read as an integer throws JSONException and
                            // drops the whole codelist, including entries already added.
                            code = object.getInt(keyColum);
                        } catch (JSONException e) {
                            Log.e("LoadCodelistsTask", "Codelist key value " + object.getString(keyColum) + " for " + keyColum + " is not an integer");
                            // A non-integer key abandons the whole codelist
                            continue codelistLoop;
                        }
                        String value = object.getString(valueColum);
                        if (code == null || value == null)
                            Log.e("LoadCodelistsTask", "Codelist entry key or value is null. Entry has been ignored");
                        else {
                            CodelistEntry entry = new CodelistEntry();
                            entry.setCode(code);
                            entry.setTitle(value);
                            codelist.addEntry(entry);
                        }
                    }
                    // The codelist is saved only after all records are parsed; any exception
                    // before this point means nothing is stored for it.
                    CodelistDao codelistDao = CodelistDao.getInstance();
                    codelistDao.saveCodelist(codelist);
                } else
                    Log.e("LoadCodelistsTask", "Failed to load codelist from Adaptive. Success reported as false");
            } catch (Exception exception) {
                Log.e("LoadCodelistsTask", "Exception during read of codelist from Adaptive", exception);
            }
        }

        if (ApplicationController.instance.getServiceRegistry().syncState != null) {
            codelists.addAll(new ArrayList<>());
        }

        // Custom codelists are not counted, e.g. two sourced and three custom codelists give a
        // total of 2.
        this.total = codelists.size();
        // The first update shows 0 of total before any request starts.
        publishProgress();
        for (Codelist codelist : codelists) {
            // Cancellation is checked between requests, and returning here skips refreshCodelists
            // and the completion callback.
            if (isCancelled())
                return null;

            try {
                OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

                RequestBody requestBody = RequestBody.create(new byte[0], null, 0, 0);
                // The source is appended to the backend base URL, so it is expected to be a path
                // such as "/WebServices/...".
                String url = ApplicationController.instance.getServiceRegistry().backend + codelist.getSource();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("Content-Type", "application/json; UTF-8");
                builder.addHeader("gm_lang_code", "en");
                builder.method("POST", requestBody);
                final Response response = new RealCall(client, builder.build(), false).execute();

                final int statusResponse = response.code();
                final ObjectMapper objectMapper = mapper;
                final ResponseBody responseBody = response.body();
                if (statusResponse != 200) {
                    String source = responseBody.string();
                    AdaptiveErrorResponse adaptiveErrorResponse = objectMapper.readValue(source, AdaptiveErrorResponse.class);
                    Log.e("LoadCodelistsTask", "Request failed with message:" + adaptiveErrorResponse.getMessage());
                    Log.e("LoadCodelistsTask", "Request failed with exceptiontype:" + adaptiveErrorResponse.getExceptionType());
                    Log.e("LoadCodelistsTask", "Request failed with stack trace: " + adaptiveErrorResponse.getStackTrace());
                } else {
                    AdaptiveResponse adaptiveTokenResponse = objectMapper.readValue(responseBody.string(), AdaptiveResponse.class);
                    if (adaptiveTokenResponse.getD().success) {
                        List<AdaptiveRecord> records = adaptiveTokenResponse.getD().getRecords();
                        ArrayList<CodelistEntry> codelistEntries = new ArrayList<>();
                        for (AdaptiveRecord record : records) {
                            LinkedHashMap<String, String> attributes = record.getAttributes();

                            CodelistEntry codelistEntry = new CodelistEntry();
                            // Each record's "value" attribute must parse as an int; a
                            // NumberFormatException is caught below and leaves this codelist
                            // unsaved.
                            codelistEntry.setCode(Integer.parseInt(attributes.get("value")));
                            codelistEntry.setTitle(attributes.get("text"));
                            codelistEntries.add(codelistEntry);
                        }
                        // Replaces whatever entries the codelist held with the freshly downloaded
                        // set before saving.
                        codelist.setEntries(codelistEntries);
                        ((CodelistDao) ApplicationController.instance.getServiceRegistry().getStore("codelists")).saveCodelist(codelist);
                    } else {
                        AdaptiveException exception = adaptiveTokenResponse.getD().getException();
                        Log.e("LoadCodelistsTask", "Retrieval of session token from server failed with code " + exception.getCode() + " and msg " + exception.getMsg());
                        Log.e("LoadCodelistsTask", "Retrieval of session token from server failed with exception " + exception.getException());
                    }
                }
            } catch (Exception exception) {
                Log.e("LoadCodelistsTask", "Error during loading of info package", exception);
            }
            // Counted even when the request or parsing failed, so done reaches total once the loop
            // finishes, e.g. three codelists with one failure still end at 3/3.
            this.done++;
            publishProgress();
        }

        // Runs only after every download attempt and save has finished, still on the worker
        // thread.
        metadataModel.refreshCodelists();

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Always reports success, because per-codelist errors are only logged.
        listener.onExportFinished(this, true, null);
    }

    @Override
    public final void onCancelled(Void result) {
        super.onCancelled(result);
    }

    @Override
    public final void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (progressBar != null) {
            if (this.total != progressBar.getMax()) {
                progressBar.setMax(this.total);
                progressBar.setProgress(this.done);
            }
        }

        if (progressText != null) {
            // Shows the count as text, e.g. "2/5" after two of five sourced codelists.
            progressText.setText(done + "/" + total);
        }
    }
}
