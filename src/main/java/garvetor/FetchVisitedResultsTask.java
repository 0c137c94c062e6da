/*
 * Builds a filtered, sorted read request for visited-trip results, POSTs it with the stored
 * session, and turns each returned record into a RegisteredVisited held in records. While parsing,
 * it also collects the ids of trips whose visit date falls in the current year. Storage is
 * rewritten only after the whole reply has parsed. First the results for yearFrom are replaced,
 * then the registeredVisited flags on the registration forms are reset and set again inside a
 * registry transaction, and finally the registry is refreshed. The stored flag set at the very end
 * decides what onPostExecute saves and reports.
 */
package garvetor;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import app.layers2.LayerConfig;
import app.gpx.ExportCallback;
import app.markers.Poi;
import app.markers.PoiController;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage.RegisteredVisited;
import app.storage.RegisteredVisitedDao;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.json.JSONArray;

/**
 * Downloads visited-trip results for the stored user and all stored family members within a year
 * range. It replaces the stored results for yearFrom and flags this year's visited trips in the
 * registration table. The listener is told whether the results were downloaded and stored.
 */
public final class FetchVisitedResultsTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Filled during parsing and then saved. The listener receives this task, so it can read the
     * parsed results from here.
     */
    public final ArrayList<RegisteredVisited> records = new ArrayList<>();
    public ExportCallback listener;
    /**
     * In the date filter, yearFrom is inclusive and yearTo is exclusive; clearing storage uses
     * yearFrom only.
     */
    public final int yearFrom, yearTo;
    /**
     * Published to onProgressUpdate as (total, loaded) pairs while records are parsed.
     */
    public int totalRecords = 0, loadedCount = 0;
    /**
     * Set once the results are stored; a missing session, a failed request or a bad reply leave
     * it false.
     */
    public boolean stored = false;

    /**
     * A null listener is allowed; results are still fetched and stored, but no one is notified.
     */
    public FetchVisitedResultsTask(@Nullable final ExportCallback listener, int yearFrom, int yearTo) {
        this.listener = listener;
        this.yearFrom = yearFrom;
        this.yearTo = yearTo;
    }

    @Override
    public Void doInBackground(final Void... params) {

        final JsonFactory jsonFactory = new JsonFactory();
        StringWriter jsonWriter = new StringWriter();
        JsonGenerator jg;

        try {
            jg = jsonFactory.createGenerator(jsonWriter);
            jg.writeStartObject();

            // The top-level fields are start and limit, then the filter object, and finally
            // search, which is written after the filter closes.
            jg.writeNumberField("start", 0);
            jg.writeNumberField("limit", 0);
            jg.writeObjectFieldStart("filter");
            jg.writeArrayFieldStart("filterColumns");

            jg.writeStartObject();
            jg.writeStringField("name", "date");
            // The two date columns bound the range. With yearTo = yearFrom + 1, the request covers
            // exactly one calendar year, from 00:00 UTC at the start of yearFrom up to but not
            // including the start of the next year.
            jg.writeStringField("value", yearFrom + "-01-01T00:00:00.000Z");
            jg.writeStringField("comparisonOperator", ">=");
            jg.writeStringField("logicalOperator", "AND");
            jg.writeEndObject();

            jg.writeStartObject();
            jg.writeStringField("name", "date");
            jg.writeStringField("value", yearTo + "-01-01T00:00:00.000Z");
            jg.writeStringField("comparisonOperator", "<");
            jg.writeStringField("logicalOperator", "AND");
            jg.writeEndObject();

            // Credentials and stored family members are loaded in the middle of the write; a
            // failure here is caught below like any other write error.
            final GarveTorCredentials creds = GarveTorCredentialsDao.getInstance().loadCredentials();
            final ArrayList<FamilyMember> familyMembers = FamilyDao.getInstance().findMembers(null);

            jg.writeStartObject();
            jg.writeStringField("name", "user_id");
            jg.writeStringField("netType", "int[]");
            jg.writeStringField("comparisonOperator", "ANY");
            jg.writeArrayFieldStart("value");
            // The user_id filter lists the account's own id first, then each stored member's id,
            // so with two stored members the array holds three ids.
            jg.writeNumber(creds.userId);

            // Request results for family members also
            for (FamilyMember member: familyMembers) {
                jg.writeNumber(member.userId.intValue());
            }
            jg.writeEndArray();
            jg.writeEndObject();

            // Closes filterColumns before the sibling sortColumns array is opened inside the same
            // filter object.
            jg.writeEndArray();

            jg.writeArrayFieldStart("sortColumns");
            jg.writeStartObject();
            jg.writeStringField("name", "date");
            // sortDesc is written as the string "true", not as a JSON boolean.
            jg.writeStringField("sortDesc", "true");
            jg.writeEndObject();
            jg.writeEndArray();

            jg.writeEndObject();
            jg.writeStringField("search", "");

            // Closing the generator writes its buffered output into jsonWriter before toString()
            // reads it.
            jg.close();
            jg.flush();
        } catch (Exception e) {
            Log.e("ResultsTask", "Exception during creation of read request", e);
            // With a null writer, jsonWriter.toString() throws inside the request try below, which
            // logs the error, sends nothing and leaves stored false.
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

        // Create call to GarveTor results webservice
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url("https://services.example/WebServices/garvetor/Trips.asmx/Read");
        // Only request results when a session exists
        String sessionId = LayerConfig.getGarvetorSessionId();
        // Without a session no request is sent, and onPostExecute reports a failure.
        if (sessionId != null) {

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

                // A synchronous call on the background thread; network failures reach the outer
                // catch.
                response = new okhttp3.internal.connection.RealCall(client, request, false).execute();

                final int statusCode = response.code();

                // Any status other than 200 returns early after releasing the response, which
                // leaves stored false.
                if (statusCode != 200) {
                    Log.e("ResultsTask", "Failed to get results statusCode " + statusCode);
                    response.close();
                    return null;
                } else {
                    try {
                        // The payload sits under "d". A false success flag skips all parsing and
                        // storage writes, which leaves stored false.
                        org.json.JSONObject xmlToJson = new org.json.JSONObject(response.body().string());
                        xmlToJson = xmlToJson.getJSONObject("d");
                        boolean success = xmlToJson.getBoolean("success");

                        if (success) {

                            // A set, so a trip visited several times this year is updated only
                            // once.
                            final HashSet<Long> tripsVisitedCurrentYear = new HashSet<>();

                            final RegistrationsDao registrationsDao = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");

                            JSONArray data = xmlToJson.getJSONArray("data");

                            Calendar calendar = new GregorianCalendar();
                            calendar.setTime(new Date());
                            // The year of the device's default calendar at parse time; each
                            // record's date is compared in that same calendar.
                            int currentYear = calendar.get(Calendar.YEAR);

                            for (int i = 0; i < data.length(); i++) {
                                org.json.JSONObject record = data.getJSONObject(i);
                                // Only entries keyed "records" are parsed, and each such entry
                                // sets totalRecords to its own array length.
                                if (record.getString("key").equals("records")) {
                                    final JSONArray records = record.getJSONArray("value");
                                    totalRecords = records.length();
                                    publishProgress(totalRecords, loadedCount);
                                    for (int j = 0; j < records.length(); j++) {
                                        final org.json.JSONObject visitedRecord = records.getJSONObject(j);

                                        // id, turmaal_id, user_id, points, visits and the string
                                        // fields are required, because getLong, getInt and
                                        // getString throw on a missing key and end the parse.
                                        // competition_id and turmaal_kommune stay null when they
                                        // are absent or JSON null.
                                        final Long id = visitedRecord.getLong("id");
                                        Long competitionId = null;
                                        if (!visitedRecord.isNull("competition_id"))
                                            competitionId = visitedRecord.getLong("competition_id");

                                        // Read only so that a missing field fails the record
                                        visitedRecord.getString("competition_title");
                                        String createDateRaw = visitedRecord.getString("create_date");
                                        // Dates arrive as "/Date(ms)/", and the digits between the
                                        // parentheses are epoch milliseconds;
                                        // "/Date(1700000000000)/" gives 1700000000000. A value
                                        // without parentheses makes substring throw, which aborts
                                        // the rest of the parse. Stored rows are then left as they
                                        // were, and the registration update below is skipped.
                                        Long createDate = Long.parseLong(createDateRaw.substring(createDateRaw.indexOf('(') + 1, createDateRaw.indexOf(')')));
                                        String dateRaw = visitedRecord.getString("date");
                                        // Parsed the same way as create_date; this value also
                                        // drives the current-year check below.
                                        Long date = Long.parseLong(dateRaw.substring(dateRaw.indexOf('(') + 1, dateRaw.indexOf(')')));
                                        final String description = visitedRecord.getString("description");
                                        final String kommune = visitedRecord.getString("kommune");
                                        final String navn = visitedRecord.getString("navn");
                                        final String nickname = visitedRecord.getString("nick_name");
                                        final Integer points = visitedRecord.getInt("points");
                                        final Long turmaalId = visitedRecord.getLong("turmaal_id");
                                        Integer turmaalKommune = null;
                                        if (!visitedRecord.isNull("turmaal_kommune"))
                                            turmaalKommune = visitedRecord.getInt("turmaal_kommune");

                                        final String turmaalTitle = visitedRecord.getString("turmaal_navn");
                                        final Long userId = visitedRecord.getLong("user_id");
                                        final Integer visits = visitedRecord.getInt("visits");

                                        final RegisteredVisited record1 = new RegisteredVisited(id, competitionId, createDate, date, description, kommune, navn, nickname, points, turmaalId, turmaalKommune, turmaalTitle, userId, visits);

                                        this.records.add(record1);

                                        // The calendar is reused for each record. currentYear was
                                        // read before the loop, so resetting the calendar here
                                        // does not change it.
                                        calendar.setTime(new Date(date));
                                        // A record dated in the current year adds its turmaal_id
                                        // to the set. A record from an earlier year is saved but
                                        // its trip is not flagged.
                                        if (calendar.get(Calendar.YEAR) == currentYear) {
                                            tripsVisitedCurrentYear.add(turmaalId);
                                        }
                                        loadedCount++;
                                        publishProgress(totalRecords, loadedCount);
                                    }
                                }
                            }

                            // Delete any existing records, before inserting new
                            RegisteredVisitedDao.getInstance().clearYear(yearFrom);
                            // Every parsed record is saved, including records dated after yearFrom
                            // when the requested range spans more than one year.
                            for (final RegisteredVisited parsed : this.records) {
                                RegisteredVisitedDao.getInstance().save(parsed);
                            }
                            // Clear all existing visited status from registrations
                            registrationsDao.updateBooleanField("registeredVisited", false, null);

                            // Update registrations to show trips that are registered as visited
                            ApplicationController.instance.getServiceRegistry().beginTransaction();

                            try {
                                // For each trip id the form is loaded by id. The flag is set, the
                                // form updated, the selection hook notified and the point queued
                                // for saving only when a point exists for the form's shape id;
                                // trip ids without a point are skipped.
                                for (final long tripId : tripsVisitedCurrentYear) {
                                    final RegistrationsDao dao = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                                    final Form shape = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");

                                    dao.loadForm("id=" + tripId, shape);
                                    Poi marker = PointDao.getInstance().findById(shape.getShapeId());

                                    if (marker != null) {
                                        // Force to set trip as registered visited
                                        shape.getDataField("registeredVisited").setValueBoolean(true);
                                        dao.updateForm(shape);
                                        ApplicationController.instance.getServiceRegistry().syncState.onFeatureSelected(
                                                marker, shape);

                                        PoiController.getInstance().saveLater(marker, false);
                                    }
                                }

                            }

                            finally {
                                // Placed in finally, so the transaction is ended even when an
                                // update throws. That exception then reaches the catch below, and
                                // stored stays false.
                                ApplicationController.instance.getServiceRegistry().endTransaction();
                            }

                            // The refresh runs only after every registration update has completed.
                            ApplicationController.instance.getServiceRegistry().refresh();
                            // Set last, so stored is true only when parsing, saving and the
                            // registration updates have all completed.
                            stored = true;

                            }

                    } catch (Exception e) {
                        Log.e("ResultsTask", "Exception while making call to Read for Results service", e);
                    }
                }
            } catch (Exception e) {
                // Failures before or during the request, including a null writer, end here.
                Log.e("ResultsTask", "Exception while preparing call to Read for Results service", e);
            }
        }
        return null;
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
     * Stores the download time and notifies the listener once, then releases it.
     */
    @Override
    public void onPostExecute(final Void v) {
        super.onPostExecute(v);
        final SharedPreferences preferences = ApplicationController.instance.preferences;
        // Written only when the results were stored, so a failed fetch is tried again while a
        // newer pending check-in waits.
        if (stored) {
            // Epoch milliseconds from the device clock when the task completes.
            preferences.edit().putLong("lastVisitedDownloadTime", System.currentTimeMillis()).apply();
        }

        if (listener != null) {
            // Failures show in the log, in an empty or short records list, and in the result.
            listener.onExportFinished(this, stored, null);
            // Clearing the field drops the task's reference to the listener after its single
            // delivery.
            listener = null;
        }
    }

    @Override
    public void onCancelled(final Void v) {
        super.onCancelled(v);
    }
}
