/*
 * Runs a stored-credential login, then POSTs the stored user's UUID to the GarveTor user-data
 * service and reads the reply's "d" object. Entries keyed "record" fill userInfo. Entries keyed
 * "familymembers" become rows for the family table, and each row keeps the part-of-trip flag of
 * the matching member stored before the call. The table is cleared and refilled only after the
 * whole reply has been parsed, so a failure while parsing leaves it as it was. loginResult and
 * userInfo are public fields, so the listener, which is handed this task, can read them.
 */
package garvetor;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.util.ArrayList;

import auth.SessionLoginResponse;
import app.layers2.LayerConfig;
import app.gpx.ExportCallback;
import app.layers.GarveTorCheckInUtility;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;

/**
 * Fetches the GarveTor profile and family list for the stored user, rebuilds the local family table
 * from it and reports the outcome to the listener. The Boolean result is the server's "success"
 * flag, or false on any failure.
 */
public final class FetchUserDataTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Looked up in the service registry by table name. Its database handle is checked for each
     * member while parsing and is used for the final inserts.
     */
    public final FamilyDao familyStore;
    /**
     * Set by the login in doInBackground. Any status other than SUCCESS stops the task before a
     * request is sent.
     */
    public SessionLoginResponse loginResult = null;
    public ExportCallback listener;
    /**
     * Stays null unless the reply has an entry keyed "record"; if there are several such entries,
     * the last one wins.
     */
    public android.support.v4.media.GarveTorUserProfile userInfo = null;


    /**
     * A null listener is allowed; the family table is still rebuilt, but the result is not
     * delivered.
     */
    public FetchUserDataTask(@Nullable final ExportCallback listener) {
        this.listener = listener;

        familyStore = (FamilyDao) ApplicationController.instance.getServiceRegistry().getDao("tellturfamily");
    }

    @Override
    public Boolean doInBackground(final Void... params) {

        final JsonFactory jsonFactory = new JsonFactory();
        StringWriter jsonWriter = new StringWriter();
        JsonGenerator jg;
        // Returned at the end of the 200 path, so it carries the server's success flag to
        // onPostExecute.
        Boolean result = false;

        try {
            jg = jsonFactory.createGenerator(jsonWriter);
            // Only userUuid from the loaded credentials is sent. A failure while loading the
            // credentials or writing the JSON is caught just below.
            final GarveTorCredentials creds = GarveTorCredentialsDao.getInstance().loadCredentials();
            jg.writeStartObject();
            jg.writeStringField("user_uuid", creds.userUuid);
            jg.writeEndObject();
            jg.close();
            jg.flush();
        } catch (Exception e) {
            Log.e("GarveTorUserDataTask", "Exception during creation of read request", e);
            // The login below still runs, but jsonWriter.toString() then throws, and the outer
            // catch returns false without sending a request.
            jsonWriter = null;
        }

        // Older API levels get a specially configured client
        okhttp3.OkHttpClient client;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
        }
        else {
            client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        }

        // Create call to GarveTor user data webservice
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url("https://services.example/WebServices/garvetor/Users.asmx/GetGarveTorUserData");

        // The login runs on every fetch, and the session id is read only after it; a status other
        // than SUCCESS returns false straight away.
        loginResult = GarveTorCheckInUtility.loginWithStoredCredentials();
        if (loginResult.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {

            // Add session_id to headers
            String sessionId = LayerConfig.getGarvetorSessionId();
            if (sessionId != null) {
                builder.header("gm_session_id", sessionId);
            } else {
                // A successful login without a stored session id still ends the task with false.
                return false;
            }

            // Setting header values
            builder.header("Content-Type", "application/json; UTF-8");
            builder.header("gm_lang_code", "en");

            try {
                String requestJsonString = jsonWriter.toString();
                okhttp3.MediaType JSON
                        = okhttp3.MediaType.parse("application/json; charset=utf-8");
                okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, requestJsonString);
                builder.method("POST", body);

                okhttp3.Request request = builder.build();
                okhttp3.Response response;

                // A blocking call on the background thread; I/O failures reach the outer catch and
                // give false.
                response = new okhttp3.internal.connection.RealCall(client, request, false).execute();

                final int statusCode = response.code();

                if (statusCode != 200) {
                    Log.e("GarveTorUserDataTask", "Failed to get user data statusCode " + statusCode);
                    // Closing releases the unread response before the early return.
                    response.close();
                    return false;
                } else {
                    try {
                        // The payload sits under "d". A missing "d" or "success" key, or a missing
                        // "data" array when success is true, throws JSONException, which the inner
                        // catch turns into false.
                        org.json.JSONObject xmlToJson = new org.json.JSONObject(response.body().string());
                        xmlToJson = xmlToJson.getJSONObject("d");
                        result = xmlToJson.getBoolean("success");

                        if (result) {

                            final FamilyDao familyDao = (FamilyDao) ApplicationController.instance.getServiceRegistry().getDao("tellturfamily");

                            // A snapshot of the stored members, taken before the table is cleared,
                            // that supplies the previous part-of-trip flags by user id.
                            ArrayList<FamilyMember> currentMembers = FamilyDao.getInstance().findMembers(null);

                            // New rows are collected first; the table is replaced only after the
                            // whole response has been parsed.
                            ArrayList<ContentValues> newRows = new ArrayList<>();

                            JSONArray data = xmlToJson.getJSONArray("data");
                            // Entries are told apart by their "key" string, and keys other than
                            // "record" and "familymembers" are ignored.
                            for (int i = 0; i < data.length(); i++) {
                                org.json.JSONObject record = data.getJSONObject(i);
                                if (record.getString("key").equals("record")) {
                                    org.json.JSONObject userdata = record.getJSONObject("value");
                                    userdata = userdata.getJSONObject("user_data");

                                    userInfo =  new android.support.v4.media.GarveTorUserProfile(this);
                                    userInfo.municipalityCode = userdata.getString("address_city");
                                    userInfo.company = userdata.getString("company");
                                    userInfo.firstName = userdata.getString("first_name");
                                    userInfo.lastName = userdata.getString("last_name");
                                    userInfo.mobile = userdata.getString("mobile");
                                    userInfo.nickName = userdata.getString("nick_name");
                                    userInfo.description = userdata.getString("description");

                                }
                                else if (record.getString("key").equals("familymembers")) {
                                    JSONArray membersJson = record.getJSONArray("value");
                                    // Optional member fields stay null when absent, and the
                                    // main-member flag stays false. Only bedrift_id also treats an
                                    // explicit JSON null as absent.
                                    for (int j=0; j<membersJson.length(); j++) {
                                        org.json.JSONObject currentMember = membersJson.getJSONObject(j);

                                        String nickName = null;
                                        if (currentMember.has("nick_name")) {
                                            nickName = currentMember.getString("nick_name");
                                        }

                                        boolean mainMember = false;
                                        if (currentMember.has("is_main_familymember"))
                                            mainMember = currentMember.getBoolean("is_main_familymember");

                                        Integer bedriftId = null;
                                        if (currentMember.has("bedrift_id") && !currentMember.isNull("bedrift_id"))
                                            bedriftId = currentMember.getInt("bedrift_id");

                                        Integer userId = null;
                                        if (currentMember.has("id"))
                                            userId = currentMember.getInt("id");

                                        String yearOfBirth = null;
                                        if (currentMember.has("yearofbirth"))
                                            yearOfBirth = currentMember.getString("yearofbirth");

                                        String selectedFriluftsraadUuid = null;
                                        if (currentMember.has("selected_friluftsraad_uuid"))
                                            selectedFriluftsraadUuid = currentMember.getString("selected_friluftsraad_uuid");

                                        /* If no family members are stored yet, the main member is part of the trip;
                                            otherwise keep the stored part-of-trip state
                                         */
                                        int useOther = 0;
                                        // Example: with an empty stored table the main member gets
                                        // partoftrip 1 and every other member gets 0. With stored
                                        // members, a member whose id matches a stored row with
                                        // partOfTrip true gets 1, and an unmatched or id-less
                                        // member gets 0.
                                        if (currentMembers.size() == 0 && mainMember) {
                                            useOther = 1;
                                        }
                                        else {
                                            for (FamilyMember currentFamilyMember : currentMembers) {
                                                // userId is unboxed only after the null check, so a
                                                // member without an "id" never matches a stored row.
                                                if (userId != null && currentFamilyMember.userId.intValue() == userId) {
                                                    useOther = (currentFamilyMember.partOfTrip) ? 1 : 0;
                                                }
                                            }
                                        }

                                        // With no open db the member is only logged, although the
                                        // table is still cleared.
                                        if (familyStore.database != null) {
                                            ContentValues values = new ContentValues();
                                            values.put("nickname", nickName);
                                            values.put("userid", userId);
                                            values.put("mainmember", Integer.valueOf(mainMember ? 1 : 0));
                                            values.put("bedriftid", bedriftId);
                                            values.put("partoftrip", Integer.valueOf(useOther));
                                            values.put("yearofbirth", yearOfBirth);
                                            values.put("friluftsraaduuid", selectedFriluftsraadUuid);
                                            newRows.add(values);
                                        }

                                        Log.d("GarveTorUserDataTask", "Registered GarveTor family member " + nickName);
                                    }
                                }
                            }
                            // Reached only for a success reply that parsed completely. The table
                            // is cleared even when no "familymembers" entry arrived, which leaves
                            // it empty in that case.
                            familyDao.clearAll();
                            for (ContentValues values : newRows) {
                                // Each collected row is inserted through familyStore's database;
                                // rows were only collected while that handle was non-null.
                                familyStore.database.insert("tellturfamily", null, values);
                            }
                        }
                    } catch (Exception e) {
                        // Parse and insert errors end here with false; userInfo may already be set
                        // by then.
                        Log.e("GarveTorUserDataTask", "Exception while making call to Read for Family service", e);
                        return false;
                    }
                }
            } catch (Exception e) {
                Log.e("GarveTorUserDataTask", "Exception while preparing call to Read for Family service", e);
                return false;
            }
        } else {
            // Invalid stored credentials
            return false;
        }
        // Reached only after a 200 reply parsed, and it holds the server's success flag.
        return result;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Hands the result to the listener once and then releases it.
     */
    @Override
    public void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The message argument is always null here, because this task keeps no error text; the
            // task itself is passed along, so loginResult and userInfo can be read from it.
            listener.onExportFinished(this, result, null);
            listener = null;
        }
    }

    @Override
    public void onCancelled(final Boolean result) {
        super.onCancelled(result);
    }
}
