/*
 * Fetches the current user's DigiThemes from the backend on a worker thread and hands the outcome
 * to a listener on the UI thread. doInBackground posts an empty request with language and session
 * headers. It parses either an error body or a GetUserDigiThemesResponse, then leaves the result
 * in the public fields: records on success, errorMessage on any failure. onProgressUpdate forwards
 * status text to the listener while the request runs. onPostExecute turns errorMessage into the
 * success flag and then drops the listener. The listener must be assigned before execute, and
 * records is filled before onPostExecute runs, so the callback can read it.
 */
package app.config;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.data.source.adaptive.getuserdigthemes.GetUserDigiThemesResponse;
import no.soldetec.data.source.adaptive.getuserdigthemes.UserDigiTheme;

import adaptive.dialogs.DigiThemeListCallback;
import app.gpx.ExportCallback;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

public final class ImportUserDigithemesTask extends AsyncTask<Void, String, Void> {
    /**
     * Receives the single completion call; it must also implement DigiThemeListCallback, because
     * onProgressUpdate casts it to that type.
     */
    public ExportCallback listener;
    /**
     * Stays null unless the server reports success; on success it holds the returned list with
     * consecutive duplicate uuids removed.
     */
    public List<UserDigiTheme> records;
    /**
     * Non-null marks failure; onPostExecute reads only this field to choose between success and
     * failure.
     */
    public String errorMessage;

    @Override
    public final Void doInBackground(final Void... voids) {
        // The client comes from LoginUtility for the current sync state, so this request shares
        // that client's setup with the other backend calls.
        OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

        String url = ApplicationController.instance.getServiceRegistry().backend + "/WebServices/generic/DigiTheme.asmx/GetUserDigiThemes";
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("Content-Type", "application/json; UTF-8");
        builder.addHeader("Content-Type", "application/json; UTF-8");
        // Norwegian locales map to "no" and anything else to "en", e.g. "nb" sends "no" while "de"
        // sends "en".
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.equals("no") || languageCode.equals("nb") || languageCode.equals("nn")) {
            builder.addHeader("gm_lang_code", "no");
        } else {
            builder.addHeader("gm_lang_code", "en");
        }

        builder.addHeader("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId);
        try {
            // The POST carries an empty body with no media type; the endpoint takes its input from
            // the headers.
            builder.method("POST", RequestBody.create(new byte[0], null, 0, 0));
            publishProgress("Kontakter server for skjemaer...");
            // Runs synchronously, which is acceptable here because doInBackground is already off
            // the UI thread.
            final Response response = new RealCall(client, builder.build(), false).execute();
            final int statusResponse = response.code();
            final ObjectMapper objectMapper = new ObjectMapper();
            final ResponseBody body = response.body();
            // Any status other than 200 is treated as an error whose body is expected to be an
            // AdaptiveErrorResponse.
            if (statusResponse != 200) {
                String source = body.string();
                // A non-200 body that is not JSON makes readValue throw. That reaches the catch
                // below, which sets errorMessage.
                AdaptiveErrorResponse errorResponse = objectMapper.readValue(source, AdaptiveErrorResponse.class);
                errorMessage = "Import av DigiThemes feilet med melding " + errorResponse.getMessage() + " og exception " + errorResponse.getExceptionType();
                Log.e("ImportUserDigthemesTask", "Session request failed with message:" + errorResponse.getMessage());
                Log.e("ImportUserDigthemesTask", "Session request failed with exceptiontype:" + errorResponse.getExceptionType());
                Log.e("ImportUserDigthemesTask", "Session request failed with stack trace: " + errorResponse.getStackTrace());
                return null;
            }
            GetUserDigiThemesResponse getUserDigiThemesResponse = objectMapper.readValue(body.string(), GetUserDigiThemesResponse.class);
            // A 200 status alone is not success; the success flag inside the wrapped "d" object
            // decides.
            if (getUserDigiThemesResponse.d.success) {
                publishProgress("Henter tilgjengelige skjemaer...");
                records = getUserDigiThemesResponse.getD().getRecords();

                /* Fjerner påfølgende DigiThemes med samme uuid som forrige; den første beholdes. */
                Iterator<UserDigiTheme> iterator = records.iterator();
                UserDigiTheme previous = null;
                // Worked example: uuids A, A, B, A become A, B, A, because each item is compared
                // only with the last kept one. A null uuid, or a list that rejects removal, throws
                // here and is reported through the catch below.
                while (iterator.hasNext()) {
                    UserDigiTheme current = iterator.next();
                    if (previous != null && current.getUuid().equals(previous.getUuid())) {
                        iterator.remove();
                        Log.d(ImportUserDigithemesTask.class.getName(), "Removed duplicate digitheme with name: " + current.getName());
                        continue;
                    }
                    previous = current;
                }
                for (UserDigiTheme userDigiTheme : records) {
                    Log.d(ImportUserDigithemesTask.class.getName(), "DigTheme with name " + userDigiTheme.getName() + " modified " + userDigiTheme.getModifyDateAsLong() + " uuid " + userDigiTheme.getUuid());
                }
                return null;
            } else {
                // Without success the server may or may not attach an exception, so both cases set
                // errorMessage with different detail.
                AdaptiveException exception = getUserDigiThemesResponse.getD().getException();
                if (exception != null) {
                    errorMessage = "Import av DigiThemes feilet med kode " + exception.getCode() + ", melding " + exception.getMsg() + " og exception " + exception.getException();
                    Log.e("ImportUserDigthemesTask", "Retrieval of user digit themes failed with code " + exception.getCode() + " and msg " + exception.getMsg());
                    Log.e("ImportUserDigthemesTask", "Retrieval of user digit themes failed  with exception " + exception.getException());
                    return null;
                } else {
                    errorMessage = "Import av DigiThemes feilet uten noen propagert exception.";
                    Log.e("ImportUserDigthemesTask", "Retrieval of user digit themes failed with no propgated exeption");
                    return null;
                }
            }
        } catch (Exception exception) {
            // errorMessage is set on this path, so onPostExecute reports the failure.
            errorMessage = "Import av DigiThemes feilet med exception " + exception;
            Log.e("ImportUserDigthemesTask", "Exception during Adaptive read transaction", exception);
        }
        // Reached only after the catch; every other path has returned already.
        return null;
    }

    @Override
    public final void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);
        // Clearing the listener afterwards means it is notified at most once for this task.
        if (listener != null) {
            if (errorMessage != null) {
                listener.onExportFinished(this, false, errorMessage);
            } else {
                listener.onExportFinished(this, true, null);
            }
            this.listener = null;
        }
    }

    @Override
    public final void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onProgressUpdate(String... values) {
        // Only the first value is forwarded, since each publishProgress call here passes exactly
        // one message.
        if (listener != null) {
            ((DigiThemeListCallback) listener).setStatusMessage(values[0]);
        }
    }
}
