/*
 * Imports one form's records from a remote service into local storage, one page of up to 5000
 * records at a time, as map points, map tracks and registration rows. doInBackground clears old
 * registrations, then alternates createReadRequest, which builds a JSON ReadAny body, and
 * importPage, which posts it, parses the reply and stores each record inside a transaction. Each
 * record is loaded into the shared Form's fields through setFieldValue, and its WKT geometry is
 * turned into a Poi or BaseTrack by parseGeometry. The Hashtables passed to the constructor are
 * shared across imports: a parent form records Adaptive id to uuid, and every stored row records
 * uuid to local row id and table, so a child form's foreign keys only resolve once its parent has
 * been imported. Progress reaches the UI through publishProgress, and onPostExecute colours the
 * status text and calls the listener once.
 */
package garvetor;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.callback2.CallbackDispatcher;
import app.gpx.ExportCallback;
import app.dravetra.AppUtil;
import app.map.GeoPoint;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncRecord;
import app.sync.SyncState;
import app.theme2.MapColors;
import app.track.MultiLineFeature;
import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackWaypoint;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
import projection.CoordinateConverter;
import registration.RegistrationsModel;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveRecord;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;

public final class ImportDigGarveTorTask extends AsyncTask<Void, Integer, Boolean>
{
    /**
     * Index of the first record of the next page; it is sent as "start" and grows by pageSize
     * after each page.
     */
    public int offset = 0;
    /**
     * Sent as "limit", so each ReadAny reply holds at most this many records.
     */
    public final int pageSize =  5000;
    /**
     * Number of records received so far, current page included; it is used as the progress
     * maximum.
     */
    public int totalCount;
    /**
     * Records processed so far, skipped ones included. It is reset in onPreExecute, and a value of
     * zero tells importPage it is on the first page and must wipe the table's existing local data.
     */
    public int importedCount = 0;


    /*For points, wkt_timestamp contains the timestamp. For tracks, wkt_timestamps contains a comma-separated list of timestamps.*/

    public String timestamps[] = null;
    /**
     * Per-record scratch values filled from the wkt_* columns; they are reset at the start of
     * every record.
     */
    public String heights[] = null;
    public Long timestamp = null;
    /**
     * Set only when the wkt_height value is non-empty, so a blank height leaves it null and the
     * point keeps the z from parseGeometry.
     */
    public Double height = null;
    /**
     * Geometry parsed from geom_wkt for the current record. Null sends the record down the
     * no-geometry branch, whether the column was absent or parsing failed.
     */
    public SyncRecord geometry = null;
    public Hashtable parentUuidsByTable = null; //needed to refer later table formIds of related forms
    /**
     * uuidById is created only for parent forms and maps Adaptive id (Long) to uuid; idByUuid maps
     * uuid to the local row id returned by insertRow.
     */
    public Hashtable uuidById = null,idByUuid;
    /**
     * Maps uuid to the local table name and is filled together with idByUuid.
     */
    public Hashtable tableByUuid;
    /**
     * Converts Web Mercator coordinates to GeoPoint in parseGeometry.
     */
    public final CoordinateConverter coordConverter = new CoordinateConverter();
    /**
     * Set to null after the first notification, so onPostExecute calls it at most once.
     */
    public ExportCallback listener;
    /**
     * The single form this task imports. Its fields act as a buffer that is cleared and refilled
     * for every record before the row is written.
     */
    public final Form form;
    /**
     * May be null; the text view is only touched when the progress bar is present.
     */
    public final ProgressBar progressBar;
    public final TextView textView;


    /**
     * Only stores the shared lookup tables, the UI widgets, the form and the callback; no work
     * starts until the task is executed.
     */
    public ImportDigGarveTorTask(Hashtable _parentUuidsByTable, //parentUuidsByTable is indexed by table name, and points to another Hashtable which in turn points from Adaptive ID to Adaptive UUID
                               Hashtable _idByUuid, //points from uuid to Tellur main id
                               Hashtable _tableByUuid, //points from uuid to Tellur table name
                               ProgressBar _pbLoading,
                               TextView _tvLoading,
                               Form _form,
                               ExportCallback listener)
    {
        super();
        parentUuidsByTable = _parentUuidsByTable;
        idByUuid= _idByUuid;
        tableByUuid = _tableByUuid;
        this.listener = listener;
        this.form = _form;
        progressBar = _pbLoading;
        textView = _tvLoading;
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMaximumFractionDigits(5);
        decimalFormat.setMinimumFractionDigits(5);
        DecimalFormatSymbols decFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decFormatSymbols);
    }


    /**
     * Runs on the UI thread before doInBackground, so uuidById is registered before any record is
     * parsed.
     */
    @Override
    public final void onPreExecute()
    {
        super.onPreExecute();
        if (progressBar != null)
        {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            progressBar.setIndeterminate(true);
            textView.setTextColor(Color.BLACK);
            // A maximum of zero makes the first onProgressUpdate see a different value and set the
            // real maximum.
            progressBar.setMax(0);
        }
        // Resetting here makes the first importPage call of every run perform the initial wipe.
        importedCount = 0;

        // Registering this table's id-to-uuid map under the table name lets child forms imported
        // later turn their foreign-key ids into uuids.
        if (form.isParent())
        {
            uuidById = new Hashtable();
            parentUuidsByTable.put(form.getTableName(),uuidById);
        }
    }

    @Override
    public final Boolean doInBackground(Void ... param) {
        // Removes this form's existing registrations before the first page is requested.
        ApplicationController.instance.getServiceRegistry().registrations.deleteByCode(form.getTableName(),-1,true);

        JsonFactory jsonF = new JsonFactory();
        // The first request is built before the loop; each later one is built after the previous
        // page has been stored.
        CallbackDispatcher cbDispatcher = createReadRequest(jsonF,offset);
        int ret;

        // The loop stops when a page fails (-1 makes the task return false), on cancellation, or
        // on an empty page (0). totalCount holds the number of records received so far.
        do
        {
            // createReadRequest sets the owner to ERROR when it could not build the body, for
            // example when the bounding-box filter could not be written.
            if (cbDispatcher.owner == OperationResult.ERROR)
                return false;

            // importPage returns the number of records in the page, or -1 on any failure.
            ret = importPage((StringWriter) cbDispatcher.payload);

            if (ret <= -1)
                return false;

            // Paging walks through offsets 0, 5000, 10000 and so on. With 7000 matching records,
            // page one returns 5000, page two returns 2000 and page three returns 0, which ends
            // the loop with true.
            offset += pageSize;
            cbDispatcher = createReadRequest(jsonF,offset);
        }
        while (!isCancelled() && ret > 0);

        return true;
    }

    /**
     * Runs on the UI thread after doInBackground; result is false when any page failed.
     */
    @Override
    public final void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if (progressBar != null)
        {
            progressBar.setIndeterminate(false);
            // A progress value below the maximum means not every received record was counted, as
            // happens when a page fails halfway, so the text turns red; otherwise it turns green.
            final int current = progressBar.getProgress();
            final int max = progressBar.getMax();
            if (current < max)
                textView.setTextColor(MapColors.red);
            else
                textView.setTextColor(MapColors.darkGreen);
        }

        if (listener != null) {
            listener.onExportFinished(this, result, null);
            listener = null; // release reference to the callback
        }

    }

    /**
     * Cancellation ends in this method instead of onPostExecute, so the listener is not notified
     * when the task is cancelled.
     */
    @Override
    public final void onCancelled(Boolean result)
    {
        super.onCancelled(result);
    }

    /**
     * Builds {"request":{theme_uuid, columns, start, limit, bounding-box filter}} into a
     * StringWriter held in the dispatcher's payload, and sets the owner to ERROR if any step
     * throws or the filter fails. The offset parameter hides the field of the same name.
     */
    public final CallbackDispatcher createReadRequest(JsonFactory jsonF, int offset)
    {
        OperationResult resultStatus = OperationResult.ERROR;

        CallbackDispatcher cbDispatcher = new CallbackDispatcher();
        StringWriter writer = new StringWriter();
        // The payload is attached first, so a dispatcher returned on failure still carries a
        // StringWriter.
        cbDispatcher.payload = writer;
        JsonGenerator jsonG;

        try {
            jsonG = jsonF.createGenerator(writer);
        } catch (Exception e) {
            Log.e("ImportDigGarveTorTask", "Exception during creation of read request", e);
            cbDispatcher.owner = resultStatus;
            return cbDispatcher;
        }

        try {
            jsonG.writeStartObject();
            jsonG.writeObjectFieldStart("request");
            jsonG.writeStringField("theme_uuid", form.getThemeUuid());
            jsonG.writeArrayFieldStart("columns");
            jsonG.writeString("uuid");
            jsonG.writeString("id");
            // Extra geometry columns depend on dimensions. A 4-dimension point asks for wkt_height
            // and wkt_timestamp, while a 3-dimension track asks only for wkt_heights.
            if (form.getGeometryDimensions() >= 3) {
                if (form.getShape() == Form.Shape.point)
                    jsonG.writeString("wkt_height");
                else                    //Track
                    jsonG.writeString("wkt_heights");
            }
            if (form.getGeometryDimensions() == 4) {
                if (form.getShape() == Form.Shape.point)
                    jsonG.writeString("wkt_timestamp");
                else                    //Track
                    jsonG.writeString("wkt_timestamps");
            }
             // Each form field name is added as a column, and those names come back as attribute
             // keys that importPage matches with form.getField.
             for (Field field : form.getFields())
             {
                 jsonG.writeString(field.getName());
             }
            jsonG.writeEndArray();

            jsonG.writeNumberField("start", offset);
            jsonG.writeNumberField("limit", pageSize);

            // The filter is written inside the open "request" object; if it reports false, the
            // request is treated as failed and nothing is sent.
            if (!ApplicationController.instance.getServiceRegistry().syncState.writeBoundingBoxFilter(jsonG,null))
                {
                cbDispatcher.owner = resultStatus;
                return cbDispatcher;
            }

            // Closes "request" and then the root object, which completes the JSON text in the
            // writer.
            jsonG.writeEndObject();

            jsonG.writeEndObject();

            jsonG.close();
            jsonG.flush();
        } catch (Exception ex)
        {
            Log.e("ImportDigGarveTorTask", "Exception during creation of read request", ex);
            cbDispatcher.owner = resultStatus;
            return cbDispatcher;
        }

        return cbDispatcher;
    }

    /**
     * Posts one page request and stores its records. It returns the page's record count, where 0
     * ends the paging in doInBackground, or -1 for a missing URL, an HTTP error, a server-reported
     * failure or any exception.
     */
    public final int importPage(StringWriter payload)
    {
        // Without a base URL from the form there is nothing to post to.
        if (form.getLoadFrom() == null || form.getLoadFrom().length() == 0)
            return -1;



        okhttp3.OkHttpClient client;

        // Android 7.1 (API 25) and older get a client from createClient; newer versions use
        // getClient.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            client = LoginUtility.createClient(ApplicationController.getInstance().getServiceRegistry().getMapContext(),10, true);
        } else {
            client = LoginUtility.getClient(ApplicationController.getInstance().getServiceRegistry().getMapContext());
        }


        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // The endpoint is the form's base URL with "/ReadAny" appended.
        builder.url(form.getLoadFrom()  + "/ReadAny");
        builder.header("Content-Type", "application/json; UTF-8");
        builder.header("gm_lang_code", "en");

        try
        {
            String content = payload.toString();
            // The body is the JSON text written by createReadRequest.
            builder.post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), content));

            okhttp3.Response response = null;
            int code;

            // The call blocks, which is acceptable here because importPage runs on the background
            // thread.
            response = client.newCall(builder.build()).execute();


            code = response.code();
            ObjectMapper om = new ObjectMapper();

            // A non-200 reply is parsed as an AdaptiveErrorResponse for logging. If that parsing
            // itself fails, the outer catch still returns -1.
            if (code != 200) {

                String result = response.body().string();
                AdaptiveErrorResponse errorResult = om.readValue(result, AdaptiveErrorResponse.class);
                Log.e("ImportDigGarveTorTask", "Session request failed with message:" + errorResult.getMessage());
                Log.e("ImportDigGarveTorTask", "Session request failed with exceptiontype:" + errorResult.getExceptionType());
                Log.e("ImportDigGarveTorTask", "Session request failed with stack trace: " + errorResult.getStackTrace());
                return -1;
            } else {
                String result;
                result = response.body().string();
                AdaptiveResponse readResp = om.readValue(result, AdaptiveResponse.class);
                // A 200 reply can still carry a failure flag; that case is logged in the else
                // branch and returns -1.
                if (readResp.getD().isSuccess()) {

                    // totalCount takes the records received so far including this page, not a
                    // server-wide total. For example, a first page of 1200 records sets the
                    // progress maximum to 1200 before any of them is stored.
                    publishProgress(totalCount = importedCount + readResp.getD().getRecords().size(),importedCount);

                    List<AdaptiveRecord> records = readResp.getD().getRecords();
                    // The finally block always marks the transaction successful before ending it,
                    // so records stored before an exception stay in the database even though the
                    // page returns -1.
                    ApplicationController.getInstance().getServiceRegistry().beginTransaction();

                    try {

                        Log.d("ImportDigGarveTorTask", "Start transaction for " + form.getName());

                        PointDao pDao = (PointDao) ApplicationController.getInstance().getServiceRegistry().getDao("points");
                        TrackDao tracksDao = (TrackDao) ApplicationController.getInstance().getServiceRegistry().getDao("tracks");
                        // The registrations DAO is looked up by the form's table name, so each
                        // form writes to its own table.
                        RegistrationsDao pRegistrationsDao = (RegistrationsDao) ApplicationController.getInstance().getServiceRegistry().getDao(form.getTableName());
                        // One WKT reader is shared by every record of the page.
                        org.locationtech.jts.io.WKTReader wktReader = new org.locationtech.jts.io.WKTReader();

                        //Needed for the list of hidden objects
                        RegistrationsModel registrationsModel = ApplicationController.getInstance().getServiceRegistry().getRegistrationsModel();

                        // Only the first page wipes existing data, because importedCount grows
                        // with each record. Point forms lose their points, polygon and polyline
                        // forms lose their tracks, and every form loses all of its registration
                        // rows. The wipe also runs when that first page is empty.
                        if (importedCount == 0)
                        {
                            if (form.getShape() == Form.Shape.point)
                                pDao.deleteByDatatable(form.getTableName());
                            else if (form.getShape() == Form.Shape.polygon || form.getShape() == Form.Shape.polyline)
                                tracksDao.deleteByDataTable(form.getTableName(),null);

                            pRegistrationsDao.deleteAll();
                        }

                        // Declared outside the record loop, so a remembered link field carries
                        // over from one record to the next.
                        Field externalLinkField = null;

                        // Records are processed in the order the server returned them; each one
                        // either becomes a point, a track or a plain row, or is logged and
                        // skipped.
                        for (AdaptiveRecord record : records) {


                            geometry = null;
                            timestamps = null;
                            heights = null;
                            timestamp = null;
                            height = null;
                            // Clearing the form keeps values from the previous record out of
                            // columns this record omits.
                            form.clearContent();

                            String externalId = null;
                            boolean editable = false;


                            // Keys that match a form field are stored through setFieldValue; the
                            // remaining keys are checked for the editable flag and the geometry,
                            // height and timestamp columns.
                            for (Map.Entry<String, String> entry : record.getAttributes().entrySet()) {

                                Field curField;

                                curField = form.getField(entry.getKey());

                                if (curField != null)
                                {
                                    // externalLinkField holds the most recent field that has an
                                    // other field. When a later entry's key equals that field's
                                    // name, its text takes the entry's value and it is forgotten.
                                    if (externalLinkField != null)
                                    {
                                        //Check if last field was link to me
                                        if (externalLinkField.getName().equals(entry.getKey()))
                                        {
                                            externalLinkField.setValueText(entry.getValue());
                                            externalLinkField = null;
                                        }
                                    }
                                    if (curField.getOtherField() != null)
                                    {
                                        externalLinkField = curField;
                                    }

                                    setFieldValue(entry.getValue(),curField);

                                    // The value of the "id" field becomes the record's external
                                    // id.
                                    if (curField.getName().equals("id"))
                                    {
                                        externalId = curField.getValueText();
                                    }
                                }
                                else
                                {

                                    // A record without an editable column is made editable after
                                    // the attribute loop.
                                    if (entry.getKey().equals("editable")) {
                                        form.setRowEditable(Boolean.valueOf(entry.getValue()));
                                        editable = true;
                                    } else if (entry.getKey().equals("geom_wkt"))
                                        geometry = parseGeometry(wktReader,form,entry.getValue());
                                    else if (entry.getKey().equals("wkt_timestamps"))
                                        timestamps = entry.getValue().trim().split(",");
                                    else if (entry.getKey().equals("wkt_heights"))
                                        heights = entry.getValue().trim().split(",");
                                    else if (entry.getKey().equals("wkt_timestamp"))
                                        timestamp = Long.parseLong(entry.getValue().trim());
                                    else if (entry.getKey().equals("wkt_height")) {
                                        // This local variable hides the height field; the parsed
                                        // value is written to this.height.
                                        String height = entry.getValue();
                                        if (height != null && height.length() > 0)
                                            this.height = Double.parseDouble(entry.getValue().trim());
                                    }
                                }
                            }
                            //*******DATA LOADED*******

                            form.setExternalId(externalId);

                            if (!editable)
                                form.setRowEditable(true);

                            String uuid = null;
                            Field uuidField = form.getField("uuid");
                            if (uuidField != null)
                                uuid = uuidField.getValueText();

                            // Parent forms map the Adaptive id to the uuid; a child's foreign key
                            // holds that id, and setFieldValue follows it to the uuid and then,
                            // through idByUuid, to the local row id.
                            if (form.isParent()) //UUIDS will be needed later for relating child forms
                            {
                                Field idField = form.getField("id");
                                if (idField != null && uuid != null)
                                    uuidById.put(Long.parseLong(idField.getValueText()),uuid);
                            }


                            // parseGeometry returns only a Poi or a BaseTrack, so the else branch
                            // treats every non-Poi geometry as a track.
                            if (geometry != null)
                            {
                                long id;

                                if (geometry instanceof Poi)
                                {
                                    Poi tmpPoi = (Poi) geometry;

                                    //Debug builds place Bjørnhumpen and Turstien at fixed positions
                                    if (AppUtil.isDebuggable() && form.getGuiField("navn") != null && form.getGuiField("navn").getValueText() != null)
                                    {
                                        String navn = form.getGuiField("navn").getValueText();
                                        if (navn.contains("Bj\u00f8rnhumpen"))
                                        {
                                            tmpPoi.locationInfo = new GeoPoint(60.078408,10.271704);
                                            tmpPoi.refreshLocation();
                                        }

                                        else if (navn.contains("Turstien"))
                                        {
                                            tmpPoi.locationInfo = new GeoPoint(60.07831,10.27171);
                                            tmpPoi.refreshLocation();
                                        }
                                    }

                                    // Points whose uuid is in the registrations model's list start
                                    // hidden; a null list leaves every point visible.
                                    tmpPoi.visible = registrationsModel.list == null || !registrationsModel.list.contains(uuid);

                                    ApplicationController.getInstance().getServiceRegistry().getMapContext().onFeatureSelected(tmpPoi, form);

                                    // Altitude and timestamp from the separate columns are applied
                                    // after the hook call and before the point is inserted.
                                    if (height != null)
                                        ((Poi) geometry).locationInfo.setAltitude(height);

                                    if (timestamp != null)
                                        ((Poi) geometry).setTimestamp(timestamp);


                                    // Insert returns the new point id; a negative id skips the
                                    // registration row below.
                                    id = pDao.insert((Poi) geometry);
                                } else {
                                    // Imported tracks start hidden.
                                    BaseTrack tmpTrack = (BaseTrack) geometry;
                                    tmpTrack.hide();

                                    // A drawing code from a codelist field, set during
                                    // setFieldValue, sets the sort order; without one the map
                                    // context hook is called instead.
                                    if (form.getDrawingCode() > -1)
                                    {
                                        tmpTrack.setSortOrder(form.getDrawingCode());
                                    }
                                    else
                                    {
                                        ApplicationController.getInstance().getServiceRegistry().getMapContext().onFeatureSelected(tmpTrack, form);
                                    }
                                    // Only the first segment is used; parseGeometry builds each
                                    // track from one point list.
                                    List<TrackWaypoint> points = tmpTrack.segments.get(0).points;

                                    //Add supplied altitudes
                                    if (heights != null && heights.length >= points.size())
                                    {
                                        // When timestamps are missing or too few, heights are
                                        // parsed strictly, and a bad value throws and fails the
                                        // page.
                                        if (timestamps == null || timestamps.length < points.size())
                                        {
                                            for (int i = 0; i < points.size(); i++)
                                            {
                                                points.get(i).position.setAltitude(Double.parseDouble(heights[i]));
                                            }
                                        }
                                        else
                                        {
                                            boolean nonUtf8error = false;

                                            //Ensure that values are parseable
                                            for (int i = 0; i < points.size(); i++)
                                            {
                                                try {
                                                    if (!nonUtf8error)
                                                        points.get(i).position.setAltitude(Double.parseDouble(heights[i]));
                                                    else //Workaround for non-breaking spaces in heights
                                                        points.get(i).position.setAltitude(Double.parseDouble(heights[i].replace("\u00A0","")));
                                                }
                                                catch (NumberFormatException nfe)
                                                {
                                                    points.get(i).position.setAltitude(Double.parseDouble(heights[i].replace("\u00A0","")));
                                                    nonUtf8error = true;
                                                }


                                                // Each point gets its timestamp in this branch; a
                                                // value that does not parse as a long aborts the
                                                // page.
                                                points.get(i).timestamp = Long.parseLong(timestamps[i]);
                                            }
                                        }
                                    }
                                    else if (form.getGeometryDimensions() == 3)
                                    {
                                        Log.e("ImportDigGarveTorTask","No height entries found for recorded track");
                                    }
                                    else if (form.getGeometryDimensions() == 4)
                                    {
                                        Log.e("ImportDigGarveTorTask","No timestamp entries found for recorded track");
                                    }

                                    id = tracksDao.insertTrack((BaseTrack) geometry);
                                }

                                // The shape id ties the registration row written below to the
                                // inserted point or track.
                                form.setShapeId(id);


                                // Only a successfully inserted shape gets a registration row, a
                                // title and a uuid entry.
                                if (id >= 0)
                                {
                                    // insertRow returns the local row id that child forms later
                                    // reach through idByUuid.
                                    long rowId = pRegistrationsDao.insertRow(form,id, true, uuid);

                                    if (geometry instanceof Poi) {
                                        // The title comes from the form's filled fields and is
                                        // written back with a second DAO update, since the shape
                                        // was inserted before the row existed.
                                        geometry.setTitle(form.getDialogTitle());
                                        pDao.update((Poi) geometry);
                                    } else {
                                        geometry.setTitle(form.getDialogTitle());
                                        tracksDao.updateTrack((BaseTrack) geometry, false);
                                    }

                                    // The row is only recorded in the uuid tables when it was
                                    // inserted and the record had a uuid.
                                    if (rowId >= 0 && uuid != null && idByUuid != null) {
                                        idByUuid.put(uuid, rowId);
                                        tableByUuid.put(uuid, form.getTableName());
                                    }
                                }

                                geometry = null;
                                timestamps = null;
                                heights = null;
                                //*******DATA SAVED*******
                            }
                            else
                            {
                                //Save normal data
                                if (form.getShape() == Form.Shape.none)
                                {

                                    // Forms without a shape store only the registration row, with
                                    // no shape id.
                                    long rowId = pRegistrationsDao.insertRow(form,null, true, uuid);

                                    // Here the uuid is recorded only when the form has a "uuid"
                                    // data field.
                                    if (rowId >= 0 && uuid != null && form.getDataField("uuid") != null) {
                                        idByUuid.put(uuid, rowId);
                                        tableByUuid.put(uuid, form.getTableName());
                                    }
                                }
                                else
                                {
                                    // A shaped form whose record had no usable geometry, absent or
                                    // unparseable, is skipped, but it still counts as imported in
                                    // the progress below.
                                    Log.e("ImportDigGarveTorTask","Ignored invalid object");
                                }
                            }

                            // Every record, skipped ones included, advances the progress by one.
                            publishProgress(totalCount,++importedCount);
                        }
                        // An empty page still publishes once, so the bar leaves its indeterminate
                        // state; an empty first page shows "0/0".
                        if (records.size() == 0)
                            publishProgress(totalCount,importedCount);

                    } catch (Exception e) {

                        // Any exception stops the rest of the page; the finally block still ends
                        // the transaction.
                        Log.e("ImportDigGarveTorTask", "Exception while importing " + form.getTitle(), e);

                        return -1;
                    } finally {
                        Log.d("ImportDigGarveTorTask", "End transaction for " + form.getName());
                        ApplicationController.getInstance().getServiceRegistry().setTransactionSuccessful();
                        ApplicationController.getInstance().getServiceRegistry().endTransaction();

                        Log.d("ImportDigGarveTorTask", "Transaction ended for " + form.getName());
                    }

                    Log.d("ImportDigGarveTorTask", "Inserted " + records.size() + " GarveTor destinations");
                    // The page size, not the stored count, goes back to the paging loop, which
                    // continues while it is above zero.
                    return records.size();
                } else {
                    AdaptiveException ae = readResp.getD().getException();
                    if (ae != null) {
                        Log.e("ImportDigGarveTorTask", "Retrieval of session token from server failed with code " + ae.getCode() + " and msg " + ae.getMsg());
                        Log.e("ImportDigGarveTorTask", "Retrieval of session token from server failed with exception " + ae.getException());
                    } else {
                        Log.e("ImportDigGarveTorTask", "Retrieval of session token from server failed. - No exception reported");
                    }
                    return -1;
                }
            }
        }
        catch (Exception e)
        {
            // Network failures and unreadable response bodies end here.
            Log.e("ImportDigGarveTorTask", "Exception during Adaptive read transaction" , e);
            return -1;
        }
    }

    /**
     * values[0] is the total received and values[1] the number processed. With 1200 received and
     * 300 processed, the bar's maximum is 1200, its progress 300 and the text "300/1200".
     */
    @Override
    public final void onProgressUpdate(Integer ... values)
    {

        super.onProgressUpdate(values);
        if (progressBar != null)
        {
            if (progressBar.isIndeterminate())
                progressBar.setIndeterminate(false);
            final int max = progressBar.getMax();
            if (max != values[0])
                progressBar.setMax(values[0]);

            textView.setText(values[1] + "/" + values[0]);

            progressBar.setProgress(values[1]);
        }
    }

    /**
     * Stores one raw attribute value into a field according to its type. Foreign keys are also
     * turned into local row ids through the shared tables, and codelist fields may set the form's
     * drawing code.
     */
    public final void setFieldValue(String value,Field field)
    {
        // Null, an empty string and the literal text "null" all clear the text and boolean values
        // and select the field's null list index.
        if (value == null || value.length() == 0 || value.equals("null"))
        {
            field.setValueBoolean(null);
            field.setValueText(null);
            field.setValueListIndex(field.getListNullIndex());
            return;
        }

        value = value.trim();

        // For an external foreign key the raw id stays in this field, and the local row id goes to
        // the field named with "fk" replaced by "fklocal", so "fk_area" becomes "fklocal_area".
        if (field.getFieldType() == Field.FieldType.foreign_key_external)
        {
            field.setValueText(value);
            Field localField = form.getField(field.getName().replace("fk","fklocal"));
            String parentTableName = form.getParentTableForFkColumn(field.getName());

            if (parentTableName != null) {
                // The path is parent table name, then that table's id-to-uuid map, then the uuid,
                // then idByUuid for the local row. With value "42", uuid U for id 42 and U mapped
                // to row 7, the local field becomes "7"; a uuid missing from idByUuid gives the
                // text "null".
                Hashtable<Long,String> parentTable = (Hashtable<Long,String>)  parentUuidsByTable.get(parentTableName);
                String foreignKey = value;
                if (!value.equals("null")) {
                    String parentTableUUID = parentTable.get(Long.parseLong(foreignKey));
                    if (parentTableUUID != null) {
                        Long parentId = (Long) idByUuid.get(parentTableUUID);
                        localField.setValueText("" + parentId);
                    } else {
                        Log.e("ImportDigGarveTorTask", "Could not find parent UUID for child form " + form.getTableName() + " with fk " + foreignKey);
                    }
                } else {
                    Log.e("ImportDigGarveTorTask", "Could not find parent UUID for child form " + form.getTableName() + " with fk " + foreignKey);
                }
            } else {
                Log.e("ImportDigGarveTorTask", "Could not find parent form for child form " + form.getTableName() + " with fk " + value);
            }
            return;
        }

        // Input types that are not listed leave the field as clearForm left it.
        switch (field.getInputType())
        {
            case text:
            case numeric:
            case url:
                field.setValueText(value);
                break;
            case acl:
                field.setValueText(value);
                break;
            case list_numeric:
            case list_text:
            case editable_list:
                // The value is an external code. With a codelist it maps to a code and then to a
                // list index; without one it is matched against the list titles.
                Codelist codeList = MetadataModel.getInstance().getCodelist(field.getCodelistName());

                if (codeList != null) {
                    Integer code = codeList.getCodeFromExternalValue(value);
                    // When no code matches, the error is logged and the field text is not set,
                    // because break leaves the switch.
                    if (code != null) {
                        int listIndex = field.codeToListIndex(code);
                        field.setValueListIndex(listIndex);

                        if (field.isDrawingCode())
                            form.setDrawingCode(code);
                    }
                    else
                    {
                        Log.e("ImportDigGarveTorTask", "Could not find code for form " + form.getName() + " and field " + field.getName() + " codelistName " + field.getCodelistName() + " for " + value);
                        break;
                    }
                }
                else
                {
                    field.setValueListIndex(field.titleToListIndex(value));
                }
                field.setValueText(value);
                break;
            case list:
                try {

                    // A dependent list takes its codelist from the selector field's current list
                    // index, read as it stands at this point in the record. A selector with a
                    // no-choice entry is shifted by one, so index 2 selects codelist 1.
                    if (field.getListSelectorField() != null) {
                        Field selector = form.getField(field.getListSelectorField());
                        Codelist selectorCodelist = MetadataModel.getInstance().getCodelist(selector.getCodelistName());

                        field.setCodelistName(selectorCodelist.getSelectorCodelistFromIndex(selector.isNochoice() ? selector.getValueListIndex() - 1 : selector.getValueListIndex()));
                        field.refreshCodelist();
                    }

                    Codelist codelist = MetadataModel.getInstance().getCodelist(field.getCodelistName());
                    int code;
                    // With external values the code comes from the codelist; otherwise the value
                    // must itself be the numeric code. A missing or non-numeric code throws, and
                    // the catch below logs it.
                    if (codelist != null && codelist.hasExternalValues()) {
                        code = codelist.getCodeFromExternalValue(value);
                    }
                    else
                        code = Integer.parseInt(value);

                    int listIndex = field.codeToListIndex(code);
                    // The field text becomes the list title for the code, not the raw server
                    // value.
                    String title = field.listIndexToTitle(listIndex);
                    field.setValueListIndex(listIndex);
                    field.setValueText(title);

                    if (field.isDrawingCode())
                        form.setDrawingCode(code);
                }
                catch (Exception e)
                {
                    Log.e("ImportDigGarveTorTask", "Failed for field " + field.getName() + " and text " + value,e);
                }
                break;
            case image:
                field.setFilePath(value);
                break;
            case date:
            case date_edit:
                try {
                    // Keeps the text between the first '(' and the first ')', so "x(123)y" stores
                    // "123". A value without parentheses makes substring throw, and the catch logs
                    // it.
                    value = value.substring(value.indexOf('(') + 1,value.indexOf(')'));
                    field.setValueText(value);
                } catch (Exception e)
                {
                    Log.e("ImportDigGarveTorTask", "Could not parse date: " + value);
                }
                break;
            case check:
            case check_required:
                // Only the exact trimmed texts "true" and "false" set a value; anything else
                // stores null.
                if (value.equals("true"))
                    field.setValueBoolean(true);
                else if (value.equals("false"))
                    field.setValueBoolean(false);
                else
                    field.setValueBoolean(null);
                break;
        }
    }

    /**
     * This returns a Poi or a BaseTrack marked ON_SERVER. It returns null for an unsupported EPSG,
     * for a shape without geometry, and for any parsing exception.
     */
    public final SyncRecord parseGeometry(org.locationtech.jts.io.WKTReader wktReader,Form form,String geomString)
    {
        // Every failure inside, including malformed WKT and missing markers, ends in the catch and
        // returns null.
        try {
            //Strip the EPSG prefix if it exists
            if (geomString.contains(";"))
                geomString = geomString.substring(geomString.indexOf(';') + 1, geomString.lastIndexOf(')') + 1);

            if (form.getShape() == Form.Shape.point)
            {
                // Removing " Z" turns "POINT Z (10 60 5)" into "POINT (10 60 5)". The reader still
                // reads the third ordinate, which is copied into the GeoPoint below.
                geomString = geomString.replace(" Z","");
                geomString = geomString.substring(geomString.indexOf("POINT"));

                org.locationtech.jts.geom.Coordinate gPoint = wktReader.read(geomString).getCoordinate();
                GeoPoint gpPoint = null;

                // WKT puts x (longitude) first, so the ordinates are swapped into GeoPoint's
                // latitude, longitude order.
                if (form.getSourceEPSG() == 4326) //Coordinates are in WGS84
                    gpPoint = new GeoPoint(gPoint.y,gPoint.x);
                else if (form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) { //EPSG:900913 is deprecated
                    gpPoint = coordConverter.mercatorToGeoPoint(gPoint.x,gPoint.y);
                }
                else if ((form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636) || (form.getSourceEPSG() >= 25829 && form.getSourceEPSG() <= 25836)) //UTM zones 29N-36N
                {
                    int zoneNumber;
                    if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
                        zoneNumber = form.getSourceEPSG() % 32600;
                    else
                        zoneNumber = form.getSourceEPSG() % 25800;
                    gpPoint = GridConverter.toLatLon(new UtmCoordinate(gPoint.y, gPoint.x, 'Z', zoneNumber), 11);
                }


                // Only an EPSG code outside the handled set leaves gpPoint null.
                if (gpPoint != null) {
                    // For two-dimensional WKT the JTS z ordinate is NaN, and that is copied as
                    // well.
                    gpPoint.coordinate.z = gPoint.z;
                    Poi object = new Poi(form.getTitle(), form.getTableName(),gpPoint);
                    object.refreshLocation();
                    object.state = SyncState.ON_SERVER;
                    return object;
                }
                else {
                    Log.e("ImportDigGarveTorTask", "Could not read geometry. EPSG " + form.getSourceEPSG() + " is not supported");
                    return null;
                }
            }
            else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon)
            {
                // Holds the zone for any UTM code in range, not only zone 33, and stays null for
                // WGS84 and Web Mercator. Any other code is rejected before parsing.
                Integer utm33Zone = null;
                if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636 ||(form.getSourceEPSG() >= 25829 && form.getSourceEPSG() <= 25836))
                {
                    if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
                        utm33Zone = form.getSourceEPSG() % 32600;
                    else
                        utm33Zone = form.getSourceEPSG() % 25800;
                }
                else if (form.getSourceEPSG() != 4326 && form.getSourceEPSG() != 3857 && form.getSourceEPSG() != 900913)
                    {
                    Log.e("ImportDigGarveTorTask", "Could not read geometry. EPSG " + form.getSourceEPSG() + " is not supported");
                    return null;
                }

                if (form.getShape() == Form.Shape.polyline)
                {
                    // The type keyword is rewritten to LINESTRING from the first '(' on, so
                    // "LINESTRING Z (1 2 0, 3 4 0)" becomes "LINESTRING (1 2 0, 3 4 0)".
                    geomString = "LINESTRING " + geomString.substring(geomString.indexOf("("));
                    org.locationtech.jts.geom.Coordinate[] gPoints = wktReader.read(geomString).getCoordinates();

                    ArrayList<TrackWaypoint> points = new ArrayList<TrackWaypoint>(gPoints.length);

                    // Each coordinate is converted by the same EPSG rule as the point case, in
                    // order, into one waypoint list.
                    for (org.locationtech.jts.geom.Coordinate point : gPoints)
                    {
                        TrackWaypoint newPoint = new TrackWaypoint();
                        if (utm33Zone != null)
                        {
                            GeoPoint gpPoint = GridConverter.toLatLon(new UtmCoordinate(point.y,point.x,'Z',utm33Zone), 11);
                            newPoint.position = gpPoint;
                            points.add(newPoint);
                        }
                        else if (form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) { //EPSG:900913 is deprecated
                            GeoPoint gpPoint = coordConverter.mercatorToGeoPoint(point.x,point.y);
                            newPoint.position = gpPoint;
                            points.add(newPoint);
                        }
                        else if (form.getSourceEPSG() == 4326) {
                            GeoPoint gpPoint = new GeoPoint(point.y,point.x);
                            newPoint.position = gpPoint;
                            points.add(newPoint);
                        }
                    }


                    BaseTrack tmpTrack = new MultiLineFeature(points);
                    tmpTrack.state = SyncState.ON_SERVER;

                    tmpTrack.label = form.getTableName();

                    tmpTrack.needsProjection = true;


                    if (form.getShape() == Form.Shape.polygon)
                        tmpTrack.setEvenOddFill();

                    return tmpTrack;
                }
                else
                {
                    if (geomString.contains("MULTIPOLYGON"))
                    {
                        // A single-part multipolygon such as "MULTIPOLYGON (((1 2, 3 4, 5 6, 1
                        // 2)))" becomes "POLYGON ((1 2, 3 4, 5 6, 1 2))".
                        geomString = geomString.replace("MULTIPOLYGON", "POLYGON"); // read a multipolygon as a single polygon
                        geomString = geomString.replace("(((", "((");
                        geomString = geomString.replace(")))", "))");
                    }
                    geomString = "POLYGON " + geomString.substring(geomString.indexOf("(("));
                    // A JTS polygon's coordinates list the outer ring followed by any holes, and
                    // all of them go into one track.
                    org.locationtech.jts.geom.Coordinate[] gPoints = wktReader.read(geomString).getCoordinates();

                    ArrayList<TrackWaypoint> points = new ArrayList<TrackWaypoint>(gPoints.length);

                    for (org.locationtech.jts.geom.Coordinate point : gPoints)
                    {
                        TrackWaypoint newPoint = new TrackWaypoint();
                        if (utm33Zone != null)
                        {
                            GeoPoint gpPoint = GridConverter.toLatLon(new UtmCoordinate(point.y,point.x,'Z',utm33Zone), 11);
                            newPoint.position = gpPoint;
                            points.add(newPoint);
                        }
                        else if (form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) { //EPSG:900913 is deprecated
                            GeoPoint gpPoint = coordConverter.mercatorToGeoPoint(point.x,point.y);
                            newPoint.position = gpPoint;
                            points.add(newPoint);
                        }
                        else if (form.getSourceEPSG() == 4326) {
                            GeoPoint gpPoint = new GeoPoint(point.y,point.x);
                            newPoint.position = gpPoint;
                            points.add(newPoint);
                        }
                    }


                    BaseTrack tmpTrack = new MultiLineFeature(points);
                    tmpTrack.state = SyncState.ON_SERVER;
                    tmpTrack.label = form.getTableName();

                    tmpTrack.needsProjection = true;
                    // Polygons are filled with the even-odd rule.
                    tmpTrack.setEvenOddFill();

                    return tmpTrack;

                }
            }
            else
            {
                //Shape without geometry
                return null;
            }

        }
        catch (Exception e)
        {
            // The caller receives null, so the record is stored without geometry for shape-none
            // forms and skipped otherwise.
            Log.e("ImportDigGarveTorTask", "Exception during read of WKT geometry for form " + form.getName() , e);
            return null;
        }
    }
}
