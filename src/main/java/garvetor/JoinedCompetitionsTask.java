/*
 * Fetches the garvetor competitions the signed-in user has joined and mirrors them into local
 * storage. doInBackground posts an empty body and parses every record of the "d" response into a
 * CompetitionEntry. Only then does it rewrite GarveTorJoinedDao and the joined column of
 * garvetor_competitions. The entries are also kept in joined, counted by joinedCount, for the
 * listener to read once onPostExecute reports the result.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import app.storage.CompetitionEntry;
import app.storage.GarveTorJoinedDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okhttp3.internal.connection.RealCall;

/**
 * Downloads the competitions the user has joined. It replaces the local joined store with them and
 * sets the joined flag on matching garvetor_competitions rows.
 */
public final class JoinedCompetitionsTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Number of entries stored by this run; it equals joined.size() when the task finishes.
     */
    public int joinedCount = 0;
    public ExportCallback listener;
    /**
     * Filled in response order, and only after every record has parsed.
     */
    public final java.util.ArrayList<CompetitionEntry> joined = new java.util.ArrayList<CompetitionEntry>();

    public JoinedCompetitionsTask(ExportCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        OkHttpClient client = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
        }
        else
        {
            client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.example/WebServices/garvetor/Competition.asmx/GetJoinedCompetitions");
        String sessionId = LayerConfig.getGarvetorSessionId();
        // Returns false before any request. As with every failure in this task, the listener then
        // receives a null message.
        if(sessionId == null)
        {
            return false;
        }
        requestBuilder.header("gm_session_id", sessionId);
        requestBuilder.header("Content-Type", "application/json; UTF-8");
        requestBuilder.header("gm_lang_code", "en");

        try {
            // Posts an empty string under a JSON media type. This overload of RequestBody.create
            // takes the content first and the media type second.
            requestBuilder.method("POST", RequestBody.create("", MediaType.parse("application/json; charset=utf-8")));
            Request request = requestBuilder.build();
            Response response = new RealCall(client, request, false).execute();

            int HttpResult = response.code();
            // A non-200 status closes the unread response and returns false, leaving both stores
            // unchanged.
            if (HttpResult != 200) {
                Log.e("JoinedTask", "Failed to get results statusCode " + HttpResult);
                response.close();
                return false;
            }
            try {
                JSONObject garveTorResponse = new JSONObject(response.body().string()).getJSONObject("d");
                if (garveTorResponse.getBoolean("success")) {
                    // Both stores are reset only after every record has been read, so a failed call
                    // or a record that throws keeps the old data. A competition no longer in
                    // records ends up unflagged.
                    java.util.ArrayList<CompetitionEntry> entries = new java.util.ArrayList<>();
                    JSONArray joinedData = garveTorResponse.getJSONArray("records");
                    for (int i = 0; i < joinedData.length(); ++i) {
                        JSONObject joinedEntry = joinedData.getJSONObject(i);
                        long id = joinedEntry.getLong("id");

                        // competition_id may be JSON null, in which case the entry's competitionId
                        // stays null rather than 0.
                        Long competitionId = null;
                        if (!joinedEntry.isNull("competition_id")) {
                            competitionId = joinedEntry.getLong("competition_id");
                        }
                        String title = joinedEntry.getString("title");

                        // Epoch value sits between the parentheses
                        String dateString = joinedEntry.getString("create_date");
                        // Example: a value of "x(1234)y" yields "1234", which parses to 1234. A
                        // string without a closing parenthesis makes substring throw, and a
                        // non-numeric middle makes parseLong throw. Either way the catch below
                        // returns false before any store is touched.
                        String dateEpochString = dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')'));
                        long createDate = Long.parseLong(dateEpochString);

                        dateString = joinedEntry.getString("start_date");
                        dateEpochString = dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')'));
                        long startDate = Long.parseLong(dateEpochString);

                        dateString = joinedEntry.getString("end_date");
                        dateEpochString = dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')'));
                        long endDate = Long.parseLong(dateEpochString);

                        String nickName = joinedEntry.getString("nick_name");
                        String parentUuid = joinedEntry.getString("parent_user_uuid");
                        long userId = joinedEntry.getLong("user_id");

                        entries.add(new CompetitionEntry(id, competitionId,
                                createDate, startDate, endDate, nickName, parentUuid, userId));
                    }
                    // Clears the joined store, then sets joined to false with a null selection,
                    // before flagging the competitions listed in the response.
                    GarveTorJoinedDao.getInstance().clear();
                    app.storage2.RegistrationsDao dao = app.storage2.RegistrationsDao.getDao("garvetor_competitions");
                    dao.updateBooleanField("joined", false, null);
                    for (CompetitionEntry comp : entries) {
                        // Flags the row whose id matches the entry's competitionId, then inserts
                        // the entry into the joined store.
                        dao.updateBooleanField("joined", true, "id="+comp.competitionId);
                        joined.add(comp);
                        GarveTorJoinedDao.getInstance().insertJoined(comp);
                        ++joinedCount;
                        // Progress carries 0 and the running count. onProgressUpdate only forwards
                        // to super.
                        publishProgress(0, joinedCount);
                    }
                } else {
                    // A success flag of false returns false without logging and leaves both stores
                    // untouched.
                    return false;
                }
            } catch (Exception ex) {
                // Store calls that throw also end up here. If one fails after the clear, the
                // stores may be left partly rewritten.
                Log.e("JoinedTask", "Exception while making call to Read for Results service", ex);
                return false;
            }
        }
        catch (Exception e) {
            Log.e("JoinedTask", "Exception while preparing call to Read for Results service", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... loaded) {
        super.onProgressUpdate(loaded);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            // The message is always null for this task. The listener is then dropped so the task
            // no longer references it.
            listener.onExportFinished(this, success, null);
            listener = null;
        }
    }
}
