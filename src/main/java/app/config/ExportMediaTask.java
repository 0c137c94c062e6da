/*
 * Uploads the unreported rows of the media table one at a time and tells resultListener how it
 * went. doInBackground first collects every unreported row id and sums the file sizes, then posts
 * each row as a multipart request to the backend's Media upload service, marking the row reported
 * when the JSON reply's d.success is true. The progress calls pass no useful value:
 * onProgressUpdate reads the shared counters and failureMessage directly. The caller must set the
 * DAOs, views, dateFormat and resultListener before execute.
 */
package app.config;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import app.gpx.ExportCallback;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.source.adaptive.LoginUtility;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the photos and videos of the Media table that are not yet on the server: each
 * unreported row is posted with its file to the server's Media service (multipart:
 * the media's fields, the server uuid of the registration owning it, its position when it has one,
 * and the file), then marked reported. Progress is shown as a count and as the share of bytes
 * sent; the result goes to resultListener.
 */
public final class ExportMediaTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Rows whose upload succeeded; also the count bar's progress.
     */
    public int uploadedCount;
    public long bytesUploaded;
    /**
     * Sum of the sizes of all unreported files found in the first pass; the byte percentage is
     * taken against it.
     */
    public long totalBytes;
    // Prints the creation time sent with each file.
    public DateTimeFormatter dateFormat;
    public Hashtable childFieldGroups;
    public int totalCount;
    /**
     * Only the most recent failure is kept; any non-null value makes the whole run report failure.
     */
    public String failureMessage;
    public ExportCallback resultListener;
    public Form form;
    public ProgressBar countProgressBar;
    public TextView countText;
    public ProgressBar sizeProgressBar;
    public TextView percentText;
    public TextView errorText;
    /**
     * The media table: each row gives the file path, name, mime and the type and local id of its
     * owning registration.
     */
    public RegistrationsDao database;
    public PointDao pointsDatabase;

    @Override
    protected final Void doInBackground(Void... params) {
        // Ids are gathered and the cursor closed before any network work, so no cursor stays open
        // during slow uploads.
        ArrayList<Long> rowIds = new ArrayList<>();
        Cursor cursor = database.queryCursor("reported = 0", null);
        try {
            while (cursor.moveToNext()) {
                rowIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
                String path = cursor.getString(cursor.getColumnIndex("file_path"));
                if (path != null) totalBytes += new File(path).length();
            }
        } finally {
            cursor.close();
        }
        totalCount = rowIds.size();
        // Shows "0/N" and 0% before the first upload starts.
        publishProgress(0);

        String url = ApplicationController.instance.getServiceRegistry().backend + "/WebServices/generic/Media.asmx/Upload";
        OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
        for (Long rowId : rowIds) {
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
            // listener gets a failure.
            if (isCancelled()) break;
            Record media = database.findById(rowId);
            // A row deleted since the first pass is skipped without setting failureMessage, though
            // it still counts in totalCount.
            if (media == null) continue;
            String name = media.getString("name");
            try {
                File file = new File(media.getString("file_path"));
                String ownerType = media.getString("owner_type");
                Object ownerLocalId = media.getAny("owner_local_id");
                Record owner = ownerType == null || ownerLocalId == null ? null
                        : RegistrationsDao.getDao(ownerType).findById(Long.parseLong(ownerLocalId.toString()));
                // A registration that is not on the server yet has no uuid to attach the file to.
                if (owner == null || owner.getExternalId() == null) {
                    failureMessage = "Registreringen til " + name + " er ikke lastet opp";
                    // This continue skips the publishProgress below, so the message appears with
                    // the next row's update or at the end.
                    continue;
                }
                // Rows without a mime type are sent as JPEG.
                String mime = media.getString("mime") != null ? media.getString("mime") : "image/jpeg";
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("uuid", String.valueOf(media.getAny("app_uuid")))
                        .addFormDataPart("name", name)
                        .addFormDataPart("mime", mime)
                        .addFormDataPart("owner_uuid", owner.getExternalId())
                        .addFormDataPart("owner_type", ownerType)
                        .addFormDataPart("date_created", dateFormat.withZone(DateTimeZone.UTC).print(file.lastModified()));
                if (media.getAny("comment") != null) body.addFormDataPart("comment", media.getAny("comment").toString());
                if (media.getAny("direction") != null) body.addFormDataPart("direction", media.getAny("direction").toString());
                if (media.getShapeId() != null) {
                    Poi poi = pointsDatabase.findById(media.getShapeId());
                    if (poi != null && poi.locationInfo != null) {
                        // A WGS84 point in EWKT, longitude first, for example
                        // "SRID=4326;POINT(10.75 59.91)".
                        body.addFormDataPart("the_geom", "SRID=4326;POINT(" + poi.locationInfo.getLongitude() + " " + poi.locationInfo.getLatitude() + ")");
                    }
                }
                body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mime), file));

                Request request = new Request.Builder().url(url)
                        .header("gm_lang_code", "en")
                        .header("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId)
                        .post(body.build()).build();
                Response response = client.newCall(request).execute();
                String reply = response.body() != null ? response.body().string() : "";
                // A reply other than HTTP 200 counts as a failure without parsing the body; a 200
                // whose body is not JSON throws and lands in the catch below.
                JSONObject d = response.code() == 200 ? new JSONObject(reply).optJSONObject("d") : null;
                if (d != null && d.optBoolean("success")) {
                    // Once marked reported, the row is not picked up by the "reported = 0" query
                    // of a later run.
                    database.markReported(null, rowId);
                    uploadedCount++;
                    // Example: 4 MB of a 10 MB total sent gives 40% in onProgressUpdate.
                    bytesUploaded += file.length();
                } else {
                    Log.e("ExportMediaTask", "Upload of " + name + " failed: " + response.code() + " " + reply);
                    failureMessage = "Kunne ikke laste opp " + name;
                }
            } catch (Exception e) {
                Log.e("ExportMediaTask", "Exception when uploading " + name, e);
                failureMessage = "Kunne ikke laste opp " + name;
            }
            publishProgress(uploadedCount);
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        // A maximum of at least 1 keeps the bar valid when there is nothing to upload.
        countProgressBar.setMax(Math.max(totalCount, 1));
        countProgressBar.setProgress(uploadedCount);
        countText.setText(uploadedCount + "/" + totalCount);
        // With no bytes to send (no files, or all of size zero) the bar shows 100%.
        int percent = totalBytes > 0 ? (int) (bytesUploaded * 100 / totalBytes) : 100;
        sizeProgressBar.setProgress(percent);
        percentText.setText(percent + "%");
        if (failureMessage != null) {
            errorText.setText(failureMessage);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onPostExecute(Void result) {
        // One last refresh so the views show the final counts before the listener reports the
        // result.
        onProgressUpdate(uploadedCount);
        // Success means no row of the run set failureMessage.
        resultListener.onExportFinished(this, failureMessage == null, failureMessage);
    }

    @Override
    protected final void onCancelled(Void result) {
        resultListener.onExportFinished(this, false, failureMessage);
    }
}
