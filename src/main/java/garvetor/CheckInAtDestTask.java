/*
 * Sends one pending destination check-in to the GarveTor trip service in the background, then
 * updates the pending check-in dialog with the outcome on the UI thread. doInBackground signs the
 * destination id, user id and trip date with SHA-256, posts them as JSON and turns the reply into
 * a GarveTorPendingOperation. Code 1 means created, 2 already checked in today, 3 outside the
 * active period, 4 an error and 5 an invalid family member. onPostExecute marks successful
 * destinations as visited and then starts the next task the dialog has queued. A batch of
 * check-ins therefore runs one after another, and only the last task shows the summary.
 */
package garvetor;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.storage.GarveTorPendingCheckIn;
import app.storage.GarveTorPendingDao;
import app.dravetra.AppUtil;
import app.layers2.LayerConfig;
import app.markers.Poi;
import app.markers.PoiController;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.bratevel.GarveTorPendingCheckInDialog;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

import util.StringUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;
import okhttp3.MediaType;

public final class CheckInAtDestTask extends AsyncTask<Void, Void, GarveTorPendingOperation> {
    /**
     * Returned unchanged as the request of every result, which onPostExecute uses to find this
     * check-in's row in the dialog.
     */
    public final GarveTorPendingCheckIn pendingCheckIn;
    /**
     * The constructor sets it from a GarveTorPendingCheckInDialog, and onPostExecute relies on
     * that when it casts.
     */
    public CheckInListener listener;
    /**
     * Fixed once at construction, so the signature and the request body carry exactly the same
     * date text.
     */
    public final String tripDate;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public GarveTorPendingOperation doInBackground(Void... params) {
        String api_sharedSecret = "YOUR_GARVETOR_API_SECRET";
        String turmaalId = pendingCheckIn.destId;
        Integer userId = pendingCheckIn.userId;

        String sig;
        try {
            // The key is the SHA-256 of destination id, user id, trip date and shared secret,
            // joined by colons in that order; changing the order or separator changes every key. A
            // missing algorithm ends the task with code 4.
            sig = sha256Base64(turmaalId + ":" + userId + ":" + tripDate + ":" + api_sharedSecret);
        } catch (NoSuchAlgorithmException e) {
            return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_no_such_algorithm_error_msg);
        }

        try {
            JsonFactory factory = new JsonFactory();

            StringWriter writer = new StringWriter();
            // Builds the body turmaal_id, tripdate, user_id, an always empty description and key;
            // the generator is balanced, so the writer holds one complete object.
            JsonGenerator json = factory.createGenerator(writer);
            json.writeStartObject();
            json.writeStringField("turmaal_id", pendingCheckIn.destId);
            json.writeStringField("tripdate", tripDate);
            json.writeNumberField("user_id", userId);
            json.writeStringField("description", "");
            json.writeStringField("key", sig);

            json.writeEndObject();
            json.close();
            json.flush();

            OkHttpClient client = null;
            // Devices at API level 25 (N_MR1) or lower get a client built with true as the last
            // argument; the timeout-like value 5 is the same on both branches.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 5, true);
            } else {
                client = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 5, false);
            }

            Request.Builder builder = new Request.Builder();
            builder.url("https://services.example/WebServices/garvetor/Trips.asmx/CreateByTurmaalId");

            // The session check happens only after the body and client are built; a missing
            // session gives code 4, with the message chosen by whether the device is online.
            final String sessionId = LayerConfig.getGarvetorSessionId();
            if (sessionId == null) {
                if (AppUtil.isNetworkConnected()) {
                    return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_no_session_error_msg);
                } else {
                    return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_network_error_msg);
                }
            }

            builder.addHeader("gm_session_id", sessionId);
            builder.addHeader("Content-Type", "application/json; UTF-8");
            builder.addHeader("gm_lang_code", "en");
            builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), writer.toString()));

            // The call runs synchronously on the worker thread, so doInBackground blocks until the
            // reply or an IOException.
            RealCall httpCall = new RealCall(client, builder.build(), false);

            final Response response = httpCall.execute();

            ObjectMapper mapper = new ObjectMapper();

            int statusCode = response.code();
            final ResponseBody body = response.body();

            if(statusCode == 200) {
                final String bodyAsString = body.string();

                final AdaptiveResponse adaptiveResponse = mapper.readValue(bodyAsString, AdaptiveResponse.class);

                // A 200 reply can still report failure; success is read from content, while the
                // error details come from getD().
                boolean success = adaptiveResponse.content.success;
                if(!success) {
                    final AdaptiveException exception = adaptiveResponse.getD().getException();
                    if (exception != null) {
                        final String msg = exception.getMsg();
                        final String code = exception.getCode();

                        // Errors are matched by exact message text, except the
                        // inactive-destination case, which is matched by code. Anything unmatched,
                        // or a failure without an exception, becomes code 4 with the unknown-error
                        // message.
                        if (msg != null && msg.equals("Invalid key")) {
                            return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.hiking_destinations_invalid_key);
                        }
                        else if (msg != null && msg.equals("You can only register one trip on this turmaal per day")) {
                            return new GarveTorPendingOperation(pendingCheckIn, 2, R.string.garvetor_already_checked_in_today);
                        }
                        else if (code != null && code.equals("TURMAAL_NOT_ACTIVE")) {
                            return new GarveTorPendingOperation(pendingCheckIn, 3, R.string.garvetor_outside_active_period);
                        }
                        else if (msg != null && msg.equals("Invalid family member")) {
                            // This is the only branch in this task that deletes the pending
                            // check-in from storage.
                            GarveTorPendingDao.getInstance().deletePendingCheckIn(pendingCheckIn);
                            return new GarveTorPendingOperation(pendingCheckIn, 5, R.string.garvetor_invalid_member_check_in);
                        }
                        else {
                            return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_unknown_error_msg);
                        }
                    }
                    else {
                        return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_unknown_error_msg);
                    }
                }
                else {
                    // Success carries no message, so -1 fills the message id.
                    return new GarveTorPendingOperation(pendingCheckIn, 1, -1);
                }
            }
            else {
                final String bodyAsString = body.string();

                // Non-200 replies are parsed as an error object only to log its details; the
                // dialog always gets the generic server-error message.
                final AdaptiveErrorResponse error = mapper.readValue(bodyAsString, AdaptiveErrorResponse.class);
                Log.e("CheckInAtDestTask", "Session request failed with message:" + error.getMessage());
                Log.e("CheckInAtDestTask", "Session request failed with exceptiontype:" + error.getExceptionType());
                Log.e("CheckInAtDestTask", "Session request failed with stack trace: " + error.getStackTrace());

                return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_server_error_msg);
            }
        }
        catch (IOException e) {
            // Besides network failures, this also catches Jackson parse errors of either reply,
            // since Jackson's exceptions extend IOException. The message chosen depends on
            // AppUtil.isSlowConnection().
            if (!AppUtil.isSlowConnection()) {
                return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_slow_internet_msg);
            }
            else {
                return new GarveTorPendingOperation(pendingCheckIn, 4, R.string.garvetor_app_error_msg);
            }
        }
    }

    @Override
    public void onPostExecute(final GarveTorPendingOperation result) {
        super.onPostExecute(result);

        if(listener != null) {
            // The listener must be a GarveTorPendingCheckInDialog, because the dialog's fields are
            // used directly.
            GarveTorPendingCheckInDialog dialog = (GarveTorPendingCheckInDialog) listener;
            int status = result.operationType;
            GarveTorPendingCheckIn checkIn = result.request;
            // Codes 1 and 2 both count as success, so a destination already checked in today is
            // still marked visited. Any other code sets the dialog's failure flag, which nothing
            // here resets, so one failure marks the whole batch as failed.
            if (status != 1 && status != 2) {
                dialog.checkInFailed = true;
            } else {
                // Mark the destination as visited and refresh its marker
                RegistrationsDao registrationsDao = RegistrationsDao.forTable("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                Form form = ApplicationController.instance.getServiceRegistry().metadata
                        .getFormFromTableName("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                // sqlEscapeString quotes destId, so a quote inside the id cannot break the where
                // clause.
                registrationsDao.load("id=" + DatabaseUtils.sqlEscapeString(checkIn.destId), form);
                form.getDataField("registeredVisited").setValueBoolean(Boolean.TRUE);
                registrationsDao.save(form);
                // The marker is found by the form's shape id; when it is missing only an error is
                // logged, and the saved visited flag still stands.
                Poi poi = PointDao.getInstance().findById(form.getShapeId());
                if (poi != null) {
                    ApplicationController.instance.getServiceRegistry().syncState.onFeatureSelected(poi, form);
                    PoiController.getInstance().updatePoi(poi);
                } else {
                    Log.e(dialog.getClass().getSimpleName(),
                            "Could not find poi when updating drawing code after check in");
                }
                // apply writes the time asynchronously, unlike the commit used for the counter
                // below.
                ApplicationController.instance.preferences.edit().putLong("lastPendingCheckInTime", System.currentTimeMillis()).apply();
            }
            dialog.pendingAdapter.notifyDataSetChanged();
            // Rows are compared by reference, not equality, so only the very object in
            // pendingItems scrolls into view; with several matches the last one wins.
            for (int i = 0; i < dialog.pendingItems.size(); i++) {
                if (dialog.pendingItems.get(i) == checkIn) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) dialog.recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
            // Taking the head of selectedItems chains the batch: each task starts the next from
            // the UI thread, so the requests run one after another.
            if (dialog.selectedItems.size() > 0) {
                // Run the next queued check-in
                dialog.selectedItems.remove(0).execute();
            } else {
                // Reached only when the queue is empty, so the summary shows once per batch.
                // numGarveTorCheckIns grows by one per successful batch, not per check-in; three
                // successes in one batch move it from 0 to 1.
                if (dialog.checkInFailed) {
                    dialog.descriptionTextView.setText(R.string.garvetor_pending_checkin_failed_description);
                    StringUtils.showToast(ApplicationController.instance, R.string.garvetor_check_in_failed_title, Toast.LENGTH_SHORT);
                } else {
                    dialog.descriptionTextView.setText(R.string.garvetor_pending_checkin_succeeded_description);
                    StringUtils.showToast(ApplicationController.instance, R.string.garvetor_checkin_ok_title, Toast.LENGTH_SHORT);
                    int checkInCount = ApplicationController.instance.preferences.getInt("numGarveTorCheckIns", 0) + 1;
                    ApplicationController.instance.preferences.edit().putInt("numGarveTorCheckIns", checkInCount).commit();
                }
                dialog.descriptionTextView.setVisibility(View.VISIBLE);
                PoiController.getInstance().refresh();
                dialog.onPendingCheckInsProcessed();
            }

            // Dropping the reference keeps this task from holding the dialog after it has
            // finished.
            listener = null;
        }
    }

    @Override
    public void onCancelled(GarveTorPendingOperation result) {
        super.onCancelled(result);
    }

    public CheckInAtDestTask(final GarveTorPendingCheckIn pendingCheckIn, GarveTorPendingCheckInDialog checkInListener) {
        super();
        this.pendingCheckIn = pendingCheckIn;
        this.listener = checkInListener;

        // visitedTime is treated as epoch milliseconds and formatted in the device's default time
        // zone; a single y prints the full year, and months and days get two digits.
        this.tripDate = new SimpleDateFormat("y-MM-dd").format(new Date(pendingCheckIn.visitedTime));
    }

    // SHA256 method for performing the one-way hash algorithm
    public static String sha256Base64(String value) throws NoSuchAlgorithmException {
        // The hash covers the UTF-8 bytes of the joined text, so the server must hash the same
        // byte sequence to match.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = new byte[0];
        try {
            hash = digest.digest(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e("CheckInAtDestTask", "Unsported charset");
        }

        // NO_WRAP keeps the key on one line for the JSON body; a 32-byte SHA-256 digest encodes to
        // 44 characters, ending in one padding sign.
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }
}
