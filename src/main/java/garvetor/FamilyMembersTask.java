/*
 * Refreshes the locally stored family members on a worker thread. It posts the stored user_uuid as
 * JSON, logs in with stored credentials to get a session id, and, on an HTTP 200 reply whose
 * d.success is true, rebuilds the tellturfamily table from the "records" entries of d.data.
 * Part-of-trip flags are carried over from the rows that were stored before the table is cleared.
 * doInBackground stores the login outcome in loginResult, and onPostExecute later reads it on the
 * main thread.
 */
package garvetor;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.util.ArrayList;

import app.gpx.ExportCallback;
import app.layers.GarveTorCheckInUtility;
import app.layers2.LayerConfig;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import auth.SessionLoginResponse;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import bratevel.CompetitionsFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the stored user's family members from the GarveTor service and replaces every row in the
 * local tellturfamily table with them. The callback reports success unless login was denied or
 * there were no credentials.
 */
public final class FamilyMembersTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Looked up once in the constructor. Its database decides whether rows are collected at all,
     * and it is the target of the inserts made after clearing.
     */
    public final FamilyDao                familyDao;
    /**
     * Invoked from onPostExecute and then set to null, so one instance reports at most once.
     */
    public ExportCallback                 callback    = null;
    /**
     * Written by doInBackground before the family list is requested and read by onPostExecute. It
     * stays null until the login step has run.
     */
    public SessionLoginResponse           loginResult = null;

    public FamilyMembersTask(ExportCallback callback) {
        this.callback = callback;
        familyDao = (FamilyDao) ApplicationController.instance.getServiceRegistry().getDao("tellturfamily");
    }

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
            // The body is the single object {"user_uuid": ...} built from the stored credentials.
            // If building it throws, stringWriter becomes null, the later toString() throws inside
            // the outer try, and no request is sent.
            jsonGenerator = jsonFactory.createGenerator(stringWriter);

            GarveTorCredentialsDao dao = GarveTorCredentialsDao.getInstance();
            GarveTorCredentials cr = dao.loadCredentials();

            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("user_uuid", cr.userUuid);
            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            jsonGenerator.flush();
        } catch (Exception e) {
            Log.e("FanilyMembersTask", "Exception during creation of read request", e);
            stringWriter = null;
        }

        okhttp3.OkHttpClient client;

        // On API level 25 and below a fresh client is built with createClient(syncState, 10,
        // true). Newer releases reuse the client returned by getClient.
        if (Build.VERSION.SDK_INT <= 25) {
            client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
        } else {
            client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        }
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();

        requestBuilder.url("https://api.example/WebServices/garvetor/FamilyMembers.asmx/Read");

        // Make sure we have created session
        loginResult = GarveTorCheckInUtility.loginWithStoredCredentials();
        // Any status other than SUCCESS ends the task here and leaves the table untouched.
        // onPostExecute still runs and reports based on that status.
        if (loginResult.status != LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            return null;
        }

        // Read only after a successful login, because the login establishes the session. Without a
        // session id the request is never sent.
        String sessionId = LayerConfig.getGarvetorSessionId();

        if (sessionId == null) {
            return null;
        }

        requestBuilder.header("gm_session_id", sessionId);

        requestBuilder.header("Content-Type", "application/json; UTF-8");
        requestBuilder.header("gm_lang_code", "en");

        try {
            String data = stringWriter.toString();
            requestBuilder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), data));
            okhttp3.Request.Builder httpRequestBuilder = requestBuilder;
            okhttp3.Request request = httpRequestBuilder.build();
            client.getClass();
            // Runs the call synchronously on this worker thread. Send errors are logged by the
            // outer catch and leave the table as it was.
            okhttp3.Response response = new okhttp3.internal.connection.RealCall(client, request, false).execute();
            int statusCode = response.code();

            // A non-200 reply is only logged and closed, and nothing in the table changes.
            if (statusCode != 200) {
                // FAIL - Not ok
                Log.e("FanilyMembersTask", "Failed to get familymembers statusCode " + statusCode);
                response.close();
            } else {
                try {
                    JSONObject  fullResult = new JSONObject(response.body().string());

                    JSONObject dataNode = fullResult.getJSONObject("d");
                    // When d.success is false the stored members stay as they are.
                    boolean rslt = dataNode.getBoolean("success");
                    if (rslt) {
                        FamilyDao storedFamilyDao = (FamilyDao) ApplicationController.instance.getServiceRegistry().getDao("tellturfamily");
                        // Read before clearAll below, so the earlier partOfTrip flags are still
                        // available while the new rows are built.
                        ArrayList<FamilyMember> cachedFamily = FamilyDao.getInstance().findMembers(null);

                        // New rows are collected first; the table is replaced only after the whole
                        // response has been parsed, so any failure keeps the old members.
                        ArrayList<ContentValues> newRows = new ArrayList<>();

                        JSONArray    records = dataNode.getJSONArray("data");
                        // Declared outside the loops and reset to null after each member, so a
                        // member without nick_name stores null instead of the previous member's
                        // name.
                        String       nickName = null;

                        for (int r = 0; r < records.length(); r++) {
                            JSONObject jsonRecord = records.getJSONObject(r);
                            String key = jsonRecord.getString("key");

                            // Only entries of d.data whose key is "records" contribute members;
                            // entries with other keys are skipped.
                            if (key.equals("records")) {
                                JSONArray vals = jsonRecord.getJSONArray("value");

                                for (int i = 0; i < vals.length(); i++) {
                                    JSONObject jsonVal = vals.getJSONObject(i);

                                    if (jsonVal.has("nick_name")) {
                                        nickName = jsonVal.getString("nick_name");
                                    }

                                    boolean bNickName = false;
                                    if (jsonVal.has("is_main_familymember")) {
                                        bNickName = jsonVal.getBoolean("is_main_familymember");
                                    }

                                    Integer bedriftId = null;
                                    // Here an explicit JSON null counts as absent. Under id, an
                                    // explicit null would instead make getInt throw, ending the
                                    // parse before clearAll, so the old rows stay.
                                    if (jsonVal.has("bedrift_id") && !jsonVal.isNull("bedrift_id")) {
                                        bedriftId = jsonVal.getInt("bedrift_id");
                                    }

                                    Integer userId = null;
                                    if (jsonVal.has("id")) {
                                        userId = jsonVal.getInt("id");
                                    }

                                    String yearofbirth = null;
                                    if (jsonVal.has("yearofbirth")) {
                                        yearofbirth = jsonVal.getString("yearofbirth");
                                    }

                                    String selected_friluftsraad_uuid = null;
                                    if (jsonVal.has("selected_friluftsraad_uuid")) {
                                        selected_friluftsraad_uuid = jsonVal.getString("selected_friluftsraad_uuid");
                                    }

                                    // Keep the earlier part-of-trip choice; without earlier members only the main member takes part
                                    boolean partoftrip = false;
                                    if (cachedFamily.size() == 0) {
                                        partoftrip = bNickName;
                                    } else {
                                        // Example: the cache holds userId 7 with partOfTrip true,
                                        // and the reply has ids 7 and 9. Then 7 is stored with
                                        // partoftrip 1 and 9 with 0, even if 9 is the main member.
                                        // If several cached rows share an id, the last one wins.
                                        for (FamilyMember fm : cachedFamily) {
                                            if (userId != null && fm.userId.intValue() == userId.intValue()) {
                                                partoftrip = fm.partOfTrip;
                                            }
                                        }
                                    }

                                    // With no open database nothing is collected.
                                    if (familyDao.database != null) {
                                        ContentValues values = new ContentValues();
                                        values.put("nickname", nickName);
                                        values.put("userid", userId);
                                        values.put("mainmember", Integer.valueOf(bNickName ? 1 : 0));
                                        values.put("bedriftid", bedriftId);
                                        values.put("partoftrip", Integer.valueOf(partoftrip ? 1 : 0));
                                        values.put("yearofbirth", yearofbirth);
                                        values.put("friluftsraaduuid", selected_friluftsraad_uuid);
                                        newRows.add(values);
                                    }
                                    Log.d("FanilyMembersTask", "Registered GarveTor family member " + nickName);
                                    nickName = null;
                                }
                            }
                        }
                        // Runs even when newRows is empty, for example when the reply had no
                        // "records" entry, so the table then ends up empty.
                        storedFamilyDao.clearAll();
                        Log.d("FanilyMembersTask", "Cleared GarveTor familuy members");
                        for (ContentValues values : newRows) {
                            familyDao.database.insert("tellturfamily", null, values);
                        }
                    }
                } catch (Exception e) {
                    Log.e("FanilyMembersTask", "Exception while making call to Read for Family service", e);
                }
            }
        } catch (Exception e) {
            Log.e("FanilyMembersTask", "Exception while preparing call to Read for Family service", e);
        }

        return null;
    }

	@Override
	protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Log.d(CompetitionsFragment.class.getSimpleName(), "Populate user filter - Family members added to DB");

        if (this.callback != null) {
            // Only the login status decides the flag. A non-200 reply or a parse failure after a
            // successful login still reports true.
            LoginUtility.LoginResponse.LoginStatus s = loginResult.status;
             this.callback.onExportFinished(this,(s != LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL && s != LoginUtility.LoginResponse.LoginStatus.NO_CREDENTIALS), null);
             this.callback = null;
        }
	}

	@Override
	protected void onCancelled(Void result) {
        // Only calls super. AsyncTask skips onPostExecute for a cancelled task, so the callback is
        // not told.
        super.onCancelled(result);
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
