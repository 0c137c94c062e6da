/*
 * Imports the records of one form from a remote ReadAny endpoint into local storage as a
 * background task. doInBackground pages through the server's records. For each page,
 * buildReadRequest writes the JSON request, applyFieldValue copies each record's attributes onto
 * the shared Form, and parseGeometry turns the geometry text into a point or a track. Every record
 * on a page is stored through the point, track and registration DAOs inside one transaction. The
 * Form is reused as scratch for each record, and the caller's uuid and parent-index tables are
 * filled as records are stored, so later child imports can resolve their parents. onPreExecute
 * resets the counters and registers the parent index before any record is read, and
 * onProgressUpdate and onPostExecute report the counters and final status to optional views and
 * the listener.
 */
package app.config;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.a0_2;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Request;

import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.track.MultiLineFeature;
import app.track.Segment;
import app.track.BaseTrack;
import app.track.TrackWaypoint;
import app.map.GeoPoint;
import registration.RegistrationsModel;
import app.gpx.ExportCallback;
import app.theme2.MapColors;
import projection.CoordinateConverter;
import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;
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
import org.locationtech.jts.geom.Coordinate;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.locationtech.jts.io.WKTReader;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import okhttp3.internal.connection.RealCall;
import app.callback2.CallbackDispatcher;
import app.sync.SyncRecord;
import app.sync.SyncState;
import app.markers.Poi;

/**
 * Takes no parameters and publishes progress without values, because progress is read from
 * importedCount and totalCount. The String result is null on success and "Failed" when a page
 * request or its processing fails.
 */
public final class AdaptiveImportTask extends AsyncTask<Void, Void, String> {

    /**
     * Log tag used by every error message in this task.
     */
    private static final String TAG = "ImportDigAdaptiveTask";

    /**
     * Maps a parent record's server id to its uuid. It is created in onPreExecute only when the
     * form is a parent, filled for each stored record in doInBackground, and shared through
     * parentIndexByTable under this form's table name.
     */
    public Hashtable<Long, String> parentUuidById;
    /**
     * Server id of the parent record. Only the child-form constructor sets it, and together with
     * parentFkColumn it adds the fk_column filter to each read request.
     */
    public Long parentId;
    /**
     * When set, it is sent as the gm_session_id header instead of the session id held in the
     * settings store.
     */
    public String sessionId;
    /**
     * The form being imported. It is cleared and refilled for every record, so its field values
     * always describe the record currently being stored.
     */
    public final Form form;
    /**
     * Passed to writeBoundingBoxFilter for every request. Only the constructor with progress views
     * and a bounding box sets it to a non-null value.
     */
    public final GeoPoint[] filterBounds;
    /**
     * Table name to (server id to uuid) index. applyFieldValue reads it to resolve external
     * foreign keys, and onPreExecute adds this form's index when the form is a parent.
     */
    public Hashtable<String, Hashtable<Long, String>> parentIndexByTable;
    /**
     * Filled with uuid to local registration row id after each successful insert. applyFieldValue
     * reads it to turn a parent uuid into the local row id stored in the local foreign key field.
     */
    public Hashtable<String, Long> uuidToRowId;
    /**
     * Filled alongside uuidToRowId with the table each stored uuid belongs to.
     */
    public Hashtable<String, String> uuidToTable;

    public String parentFkColumn; // Only used for child forms

    /**
     * Converts Mercator x/y into GeoPoints in parseGeometry for EPSG 3857 and 900913 sources.
     */
    public final CoordinateConverter projector = new CoordinateConverter();
    /**
     * Number of records stored so far. It is reset in onPreExecute, incremented after each
     * successful registration insert, and shown as the progress value.
     */
    public int importedCount;
    /**
     * Record total reported by the server for the whole query. It serves as the progress bar
     * maximum and as the paging bound in doInBackground.
     */
    public int totalCount;
    /**
     * Set only when the server answers with an unsuccessful response. onPostExecute shows it in
     * the error view when one is available.
     */
    public String errorMessage = null;
    /**
     * Notified once from onPostExecute and then set to null, so a second notification cannot
     * happen.
     */
    public ExportCallback listener;
    /**
     * No constructor sets this; callers set it before execution when local data for the form
     * should be replaced rather than added to.
     */
    public boolean clearExisting = false;
    /**
     * Guards prepareTables so that local tables are cleared at most once, even though every
     * successful page would otherwise reach the clearing step.
     */
    public boolean tablesCleared = false;

    /** The progress bar to update while loading features */
    public WeakReference<ProgressBar> progressBarRef;

    /** The status text to update while loading features */
    public WeakReference<TextView> statusViewRef;

    /** The error text view to update while loading features */
    public WeakReference<TextView> errorViewRef;

    /**
     * Constructor for import of a single form
     *
	 * @param form the form to process
     * @param listener         When finished, this listener is called with whether the import succeeded
     */
    public AdaptiveImportTask(Form form, CallbackDispatcher listener) {
        // Leaves the lookup tables, progress views, session id and parent filter unset, so only
        // the form, its load URL and the listener drive the import.
        this.listener = listener;
        this.form = form;
        this.filterBounds = null;
    }

    /**
     * Constructor for import with progress views and bounding box filter
     *
     * @param parentIndexByTable Hashtable used for storing UUID for parent-child relations
     * @param uuidToRowId        Hashtable used for storing UUID to row ID for local storage
     * @param uuidToTable        Hashtable used for storing UUID to table for local storage
     * @param progressBar        The progress bar to update while loading features
     * @param statusView         The status text to update while loading features
     * @param errorTextView         The error text view
     * @param form               the form to process
     * @param callback           Callback to use
     * @param filterBounds       Bounds used for the request filter
     */
    public AdaptiveImportTask(Hashtable<String, Hashtable<Long, String>> parentIndexByTable,
                       Hashtable<String, Long> uuidToRowId, Hashtable<String, String> uuidToTable, ProgressBar progressBar, TextView statusView, TextView errorTextView,
                       Form form, a0_2 callback, GeoPoint[] filterBounds) {
        // The three hashtables are shared with the caller and are filled by this task, so several
        // imports can build one combined uuid and parent index.
        this.parentIndexByTable = parentIndexByTable;
        this.uuidToRowId = uuidToRowId;
        this.uuidToTable = uuidToTable;
        this.listener = callback;
        this.form = form;
        this.filterBounds = filterBounds;

        // Views are held only through weak references, so a running import does not keep a closed
        // screen's views from being garbage collected. Each callback checks for a cleared
        // reference before using a view.
        if (progressBar != null)
            this.progressBarRef = new WeakReference<>(progressBar);

        if (statusView != null) {
            this.statusViewRef = new WeakReference<>(statusView);
        }
        if (errorTextView != null) {
            this.errorViewRef = new WeakReference<>(errorTextView);
        }
    }

    /**
     * Constructor for import of child form records
     *
     * @param parentFkColumn foreign key column of the child form
     * @param parentId       Parent feature's form row id
     * @param form           the form to process
     * @param listener       the callback listener
     */
    public AdaptiveImportTask(String parentFkColumn, Long parentId, Form form, ExportCallback listener) {
        // Setting both parentFkColumn and parentId makes buildReadRequest add the foreign-key
        // filter. doInBackground then omits the gm_session_id header, because it adds that header
        // only when parentFkColumn is null.
        this.parentId = parentId;
        this.parentFkColumn = parentFkColumn;
        this.listener = listener;
        this.form = form;
        this.filterBounds = null;
    }

    /**
     * Constructor for import of a single form with progress views
     *
     * @param form        the form to process
     * @param progressBar The progress bar to update while loading features
     * @param statusView  The status text to update while loading features
     * @param sessionId   session id
     * @param listener    the callback listener
     */
    public AdaptiveImportTask(Form form, ProgressBar progressBar, TextView statusView, String sessionId, ExportCallback listener) {
        // Like the single-form constructor, but with progress views and an explicit session id
        // that overrides the stored one in the request header.
        this.listener = listener;
        this.sessionId = sessionId;
        this.form = form;
        this.filterBounds = null;

        if (progressBar != null)
            this.progressBarRef = new WeakReference<>(progressBar);

        if (statusView != null) {
            this.statusViewRef = new WeakReference<>(statusView);
        }
    }


    /**
     * Construct the read request json for the form's features.
     *
     * @param mapper the json factory
     * @param start  top record
     * @param limit  maximum numder of records
     */
    public final CallbackDispatcher buildReadRequest(JsonFactory mapper, int start, int limit) {

        // Returns a dispatcher whose payload is the StringWriter holding the request object. Its
        // owner is set to ERROR when the filter cannot be written or when any write throws, and
        // doInBackground checks that field before sending the request.
        Form form = this.form;

        CallbackDispatcher ret = new CallbackDispatcher((Object) null);
        StringWriter jsonWriter = new StringWriter();
        // The payload is set before writing begins, so the writer is attached to the result even
        // when writing stops early with an error.
        ret.payload = jsonWriter;

        JsonGenerator generator;
        try {
            generator = mapper.createGenerator(jsonWriter);
            generator.writeStartObject();

            // The columns array always starts with uuid and id; doInBackground later reads uuid
            // for lookup tables and id for the parent index.
            generator.writeStringField("theme_uuid", form.getThemeUuid());
            generator.writeArrayFieldStart("columns");
            generator.writeString("uuid");
            generator.writeString("id");
            // date_created is requested only when the form defines that field, since the server
            // columns follow the form's fields.
            if (form.getField("date_created") != null)
                generator.writeString("date_created");
			// Geometry dimension decides the extra columns. A point form with 3 dimensions adds
			// wkt_height, a line form with 4 adds wkt_heights and wkt_timestamps, and a
			// 2-dimension form adds neither.
			if (form.getGeometryDimensions() >= 3) {
                if (form.getShape() == Form.Shape.point)
				    generator.writeString("wkt_height");
                else
                    generator.writeString("wkt_heights");
            }
			if (form.getGeometryDimensions() == 4) {
				if (form.getShape() == Form.Shape.point)
				    generator.writeString("wkt_timestamp");
                else
                    generator.writeString("wkt_timestamps");
			}
			// Only fields flagged for export are requested, so fields not flagged for export are
			// absent from the response and stay empty after clearContent.
			for (Field field : form.getFields()) {
                if (!field.isExport())
                    continue;
                generator.writeString(field.getName());
            }
            generator.writeEndArray();
            generator.writeBooleanField("editable", true);

            // start is the record offset and limit the page size. doInBackground calls this again
            // with the offset advanced by the number of records received.
            generator.writeNumberField("start", start);
            generator.writeNumberField("limit", limit);
            // Write filter
            generator.writeObjectFieldStart("filter");
	        // The shared sync state writes the bounding box condition inside the filter object. A
	        // false return ends building with ERROR, which makes doInBackground return "Failed"
	        // before any request is sent.
	        boolean isBoundingBoxFilterWritten = ApplicationController.instance.getServiceRegistry().syncState.writeBoundingBoxFilter(generator, filterBounds);
            if (!isBoundingBoxFilterWritten) {
                ret.owner = RequestStatus.ERROR;
                return ret;
            }
            generator.writeEndObject();

            // The foreign-key filter is added only when both values are set, which happens only
            // through the child-form constructor.
            if (this.parentFkColumn != null && this.parentId != null) {
                generator.writeStringField("fk_column", this.parentFkColumn);
                generator.writeNumberField("fk_column_id", this.parentId);
            }
            generator.writeArrayFieldStart("extraParams");
            generator.writeEndArray();
            generator.writeEndObject();
            // Cleanup
            generator.close();
            generator.flush();

        } catch (Exception e) {
            Log.e(TAG, "Exception during creation of read request", e);
            ret.owner = RequestStatus.ERROR;
        }

        return ret;
    }

    /**
     * Cleanup before import
     * Delete all POIs in table
     * Delete all tracks in table
     * Delete track start points for track themes
     * Delete all registrations in table
     */
    public final void prepareTables() {

        // Point forms delete their POIs, and line or polygon forms delete their tracks for the
        // table. Every shape then has its registrations cleared.
        Form form1 = this.form;
        if (form1.getShape() == Form.Shape.point) {
            PointDao pointDao = PointDao.getInstance();
            pointDao.deleteByDatatable(form1.getTableName());
        } else if (form1.getShape() == Form.Shape.polygon || form1.getShape() == Form.Shape.polyline) {
            TrackDao.getInstance().deleteByDataTable(form1.getTableName(), null);
            // Track themes also delete every track_start_point POI and that table's registrations,
            // not only the ones belonging to this form.
            if (form1.isTrackTheme()) {

                PointDao.getInstance().deleteByDatatable("track_start_point");
                RegistrationsDao dao = RegistrationsDao.getDao("track_start_point");
                dao.clear();
            }
        }
        // Runs for every shape, including shapes that matched neither branch above, so
        // registrations are always cleared even when no geometry rows were deleted.
        RegistrationsDao registrationsDao = RegistrationsDao.getDao(form1.getTableName());
        registrationsDao.clear();
    }

    /**
     * Method for applying a field value to corresponding field entity.
     * Index of values from specified codelist related to field will also be initialized.
     *
     * @param fieldValue The value to apply
     * @param field      The field entity to apply the value to
     */
    public final void applyFieldValue(String fieldValue, Field field) {
        // Empty text, null and the literal text "null" all mean no value. Check fields become
        // false, other fields get a null boolean, the text is cleared and the list index is set to
        // the field's null index.
        if (fieldValue == null || fieldValue.length() == 0 || fieldValue.equals("null")) {
            if (field.getInputType() == Field.InputType.check)
                field.setValueBoolean(false);
            else
                field.setValueBoolean(null);

            field.setValueText((String) null);
            field.setValueListIndex(field.getListNullIndex());
            return;
        }
        // Trimming happens only after the empty check, so a value of only spaces passes the check
        // and reaches the type handling as an empty string.
        fieldValue = fieldValue.trim();
        Field.FieldType fieldType = field.getFieldType();
        // An external foreign key keeps the server's parent id as text, then resolves the local
        // row id in a chain. For example, field fk_parent with value "42" looks up the parent
        // table, then id 42 to a parent uuid, then that uuid to a local row id, and stores it in
        // fklocal_parent.
        if (fieldType == Field.FieldType.foreign_key_external) {
            field.setValueText(fieldValue);

            // Local foreign key field
            Field fkField = this.form.getField(field.getName().replace("fk", "fklocal"));

            // Prepare for the parentUUID retrieval
            String parentTableName = this.form.getParentTableForFkColumn(field.getName());
            if (parentTableName != null) {
                Hashtable<Long, String> hashtable = parentIndexByTable != null ? parentIndexByTable.get(parentTableName) : null;
                if (fieldValue.equals("null"))
                    Log.e(TAG, "Could not find parent UUID for child form " + this.form.getTableName() + " with fk " + fieldValue);
                else {

                    // Long.parseLong throws on a non-numeric id. This method does not catch that,
                    // so the exception reaches the catch in doInBackground and ends the page as
                    // failed.
                    String parentUuid = hashtable != null ? hashtable.get(Long.parseLong(fieldValue)) : null;

                    if (parentUuid != null) {
                        // Set the foreign key value
                        fkField.setValueText("" + uuidToRowId.get(parentUuid));
                    } else
                        Log.e(TAG, "Could not find parent UUID for child form " + this.form.getTableName() + " with fk " + fieldValue);
                }
            }
            else
                Log.e(TAG, "Could not find parent form for child form " + this.form.getTableName() + " with fk " + fieldValue);
            return;
        }
        Field.InputType inputType;
        inputType = field.getInputType();
        // Each input type stores the value in its own way. Types without a case, other than image,
        // reach the default case, which leaves the field as cleared by clearContent.
        switch (inputType) {
            // Multi-select text lists map titles to indexes, while multiselect_list maps codes;
            // both keep the raw text as well.
            case multiselect_list_text:
                field.setValueListIndexes(field.titlesToListIndexes(fieldValue));
                field.setValueText(fieldValue);
                break;
            case multiselect_list:
                field.setValueListIndexes(field.codesToListIndexes(fieldValue));
                field.setValueText(fieldValue);
                break;
            // The codelist translates the server's external value into an internal code, and that
            // code gives the list index. When no code matches, the error is logged and the index
            // keeps its cleared value, but the text below is still set.
            case editable_list:
            case list_numeric:
            case list_text:
                MetadataModel metadataModel = MetadataModel.getInstance();
                Codelist codelist = metadataModel.getCodelist(field.getCodelistName());
                if (codelist != null) {
                    Integer code = codelist.getCodeFromExternalValue(fieldValue);
                    if (code != null) {
                        field.setValueListIndex(field.codeToListIndex(code));
                        if (field.isDrawingCode()) {
                            // Initialize drawing code on form
                            this.form.setDrawingCode(code);
                        }
                    } else {
                        Log.e(TAG, "Could not find code for form " + this.form.getName()
                                + " and field " + field.getName() + " codelistName " + field.getCodelistName() + " for " + fieldValue);
                    }
                } else {
                    // Fall back to simple - assume that the adaptive entry is a title
                    field.setValueListIndex(field.titleToListIndex(fieldValue));
                }
                // Regardless of whether or not we found a valid index value, populate the textual value
                field.setValueText(fieldValue);
                break;
            // A list driven by a selector field first switches its codelist by the selector's
            // current list index, less one when the selector has a no-choice entry. The index is
            // whatever the form holds at this moment, so it reflects the selector only when that
            // attribute was applied earlier in the same record.
            case list:
                try {
                    if (field.getListSelectorField() != null) {
                        Field selectorField = this.form.getField(field.getListSelectorField());
                        MetadataModel metadataModel1 = MetadataModel.getInstance();
                        Codelist codelist1 = metadataModel1.getCodelist(selectorField.getCodelistName());
                        if (selectorField.isNochoice())
                            field.setCodelistName(codelist1.getSelectorCodelistFromIndex(selectorField.getValueListIndex() - 1));
                        else
                            field.setCodelistName(codelist1.getSelectorCodelistFromIndex(selectorField.getValueListIndex()));
                    }

                    MetadataModel metadataModel1 = MetadataModel.getInstance();
                    Codelist codelist1 = metadataModel1.getCodelist(field.getCodelistName());
                    int code;
                    // Codelists with external values translate the text to a code; otherwise the
                    // text must itself be the integer code. For example, "3" gives code 3, then
                    // its list index, and the title at that index becomes the stored text.
                    if (codelist1 != null && codelist1.hasExternalValues())
                        code = codelist1.getCodeFromExternalValue(fieldValue);
                    else
                        code = Integer.parseInt(fieldValue);
                    int listIndex = field.codeToListIndex(code);
                    // Set titles according to current list index
                    String title = field.listIndexToTitle(listIndex);
                    field.setValueListIndex(listIndex);
                    field.setValueText(title);
                    if (field.isDrawingCode()) {
                        // Initialize drawing code on form
                        this.form.setDrawingCode(code);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Failed for field " + field.getName() + " and text " + fieldValue, ex);
                }
                break;
            // Only the exact text "true" is true; any other text, including "TRUE" or "1", stores
            // false.
            case check:
                field.setValueBoolean(fieldValue.equals("true"));
                break;
            // Required checks are three-state: "true", "false", or null for any other text.
            case check_required:
                if (fieldValue.equals("true"))
                    field.setValueBoolean(true);
                else if (fieldValue.equals("false"))
                    field.setValueBoolean(false);
                else
                    field.setValueBoolean(null);
                break;
            // Keeps only the text between the first '(' and the first ')'. For example, "x(123)y"
            // becomes "123". Without both parentheses, substring throws, the error is logged and
            // the field keeps its cleared text.
            case date_edit:
            case date:
                try {
                    fieldValue = fieldValue.substring(fieldValue.indexOf('(') + 1, fieldValue.indexOf(')'));
                    field.setValueText(fieldValue);
                } catch (Exception e) {
                    Log.e(TAG, "Could not parse date: " + fieldValue);
                }
                break;
            case acl:
            case text:
            case numeric:
            case url:
                field.setValueText(fieldValue);
                break;
            default:
                break;
            // Image values are stored as a file path rather than as text.
            case image:
                field.setFilePath(fieldValue);
                break;
        }
    }

    /**
     * Turns WKT text into a Poi for point forms or a MultiLineFeature for line and polygon forms,
     * marked as already on the server. It returns null for unsupported EPSG codes, for other
     * shapes and for any parse failure.
     */
    public final SyncRecord parseGeometry(WKTReader wktReader, Form form, String geometry) {

        SyncRecord result;
        try {
            // Drops everything up to the first ';' and after the last ')'. For example,
            // "prefix;POINT (1 2)" becomes "POINT (1 2)".
            if (geometry.contains(";"))
                geometry = geometry.substring(geometry.indexOf(';') + 1, geometry.lastIndexOf(')') + 1);

            if (form.getShape() == Form.Shape.point) {
                // Parse the WKT point geometry
                geometry = geometry.replace(" Z", "");
                Coordinate geoPoint = wktReader.read(geometry.substring(geometry.indexOf("POINT"))).getCoordinate();
                GeoPoint point;

                // WKT x/y are swapped into the GeoPoint's argument order for EPSG 4326. Mercator
                // codes go through the projector, and the two UTM code ranges go through the grid
                // converter.
                if (form.getSourceEPSG() == 4326)
                    point = new GeoPoint(geoPoint.y, geoPoint.x);
                else if (form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) {
                    point = projector.mercatorToGeoPoint(geoPoint.x, geoPoint.y);
                } else if ((form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636) ||
                        (form.getSourceEPSG() >= 25829 && form.getSourceEPSG() <= 25836)) {
                    int zone;
                    // The zone is the remainder after the range base. For example, 32633 gives
                    // zone 33 and 25832 gives zone 32, and that zone is passed to the converter
                    // with y as the first and x as the second coordinate.
                    if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
                        zone = form.getSourceEPSG() % 32600;
                    else
                        zone = form.getSourceEPSG() % 25800;
                    point = GridConverter.toLatLon(new UtmCoordinate(geoPoint.y, geoPoint.x, 'Z', zone), 11);
                } else {
                    Log.e(TAG, "Could not read geometry. EPSG " + form.getSourceEPSG() + " is not supported");
                    return null;
                }
                if (point != null) {
                    // The WKT height is copied onto the point. doInBackground overwrites it later
                    // when the record also carries a wkt_height value.
                    point.coordinate.z = geoPoint.getZ();

                    // The Poi is labelled with the form title and table name. refreshLocation runs
                    // before the state is set to ON_SERVER, so the stored point is not treated as
                    // a local change.
                    Poi poi = new Poi(form.getTitle(), form.getTableName(), point);
                    poi.refreshLocation();
                    poi.state = SyncState.ON_SERVER;
                    result = poi;
                } else {
                    Log.e(TAG, "Could not read geometry. EPSG " + form.getSourceEPSG() + " is not supported");
                    return null;
                }
            } else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {

                Coordinate[] readPoints;
                Integer zone;
                // The UTM zone is worked out once for the whole shape. It is null for the non-UTM
                // codes, which are handled per coordinate, and any other code returns null before
                // parsing.
                if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636 || (form.getSourceEPSG() >= 25829 && form.getSourceEPSG() <= 25836)) {
                    if (form.getSourceEPSG() >= 32629 && form.getSourceEPSG() <= 32636)
                        zone = form.getSourceEPSG() % 32600;
                    else
                        zone = form.getSourceEPSG() % 25800;
                } else if (form.getSourceEPSG() == 4326 || form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) {
                    zone = null;
                } else {
                    Log.e(TAG, "Could not read geometry. EPSG " + form.getSourceEPSG() + " is not supported");
                    return null;
                }

                ArrayList<TrackWaypoint> waypoints;

                if (form.getShape() == Form.Shape.polyline) {
                    // Each coordinate of the line becomes one waypoint in its original order.
                    // Every supported EPSG code has a branch here, so the number of waypoints
                    // equals the number of coordinates.
                    readPoints = wktReader.read(geometry).getCoordinates();

                    waypoints = new ArrayList<>(readPoints.length);
                    for (Coordinate geoPoint : readPoints) {
                        TrackWaypoint waypoint = new TrackWaypoint();
                        if (zone != null) {
                            waypoint.position = GridConverter.toLatLon(new UtmCoordinate(geoPoint.y, geoPoint.x, 'Z', zone), 11);
                            waypoints.add(waypoint);
                        } else if (form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) {
                            waypoint.position = projector.mercatorToGeoPoint(geoPoint.x, geoPoint.y);
                            waypoints.add(waypoint);
                        } else if (form.getSourceEPSG() == 4326) {
                            waypoint.position = new GeoPoint(geoPoint.y, geoPoint.x);
                            waypoints.add(waypoint);
                        }
                    }
                } else {
                    // Convert MULTIPOLYGON to POLYGON
                    if (geometry.contains("MULTIPOLYGON"))
                        geometry = geometry.replace("MULTIPOLYGON", "POLYGON").replace("(((", "((").replace(")))", "))");

                    // The text is rebuilt from the first "((" with a fresh "POLYGON " prefix,
                    // which drops any dimension tag. For example, "POLYGON Z ((...))" becomes
                    // "POLYGON ((...))".
                    geometry = "POLYGON " + geometry.substring(geometry.indexOf("(("));
                    // getCoordinates returns the ring points in order, including the closing
                    // point, and they are converted to waypoints the same way as for lines.
                    readPoints = wktReader.read(geometry).getCoordinates();
                    waypoints = new ArrayList<>(readPoints.length);
                    for (Coordinate geoPoint : readPoints) {
                        TrackWaypoint point = new TrackWaypoint();
                        if (zone != null) {
                            point.position = GridConverter.toLatLon(new UtmCoordinate(geoPoint.y, geoPoint.x, 'Z', zone), 11);
                            waypoints.add(point);
                        } else if (form.getSourceEPSG() == 3857 || form.getSourceEPSG() == 900913) {
                            point.position = projector.mercatorToGeoPoint(geoPoint.x, geoPoint.y);
                            waypoints.add(point);
                        } else if (form.getSourceEPSG() == 4326) {
                            point.position = new GeoPoint(geoPoint.y, geoPoint.x);
                            waypoints.add(point);
                        }
                    }
                }

                // needsProjection and the computed length are set before the track is handed back
                // for storage. Polygons also get an even-odd fill so that interior rings render as
                // holes.
                MultiLineFeature track = new MultiLineFeature(waypoints);
                track.state = SyncState.ON_SERVER;
                track.label = form.getTableName();
                track.needsProjection = true;

                track.totalDistance = track.getLength();

                result = track;
                if (form.getShape() == Form.Shape.polygon)
                    track.setEvenOddFill();
            } else
                return null;
        } catch (Exception e) {
            // A parse or conversion failure is logged with the form name and yields null, so the
            // record is stored without geometry.
            Log.e(TAG, "Exception during read of WKT geometry for form " + form.getName(), e);
            return null;
        }
        return result;
    }

    @Override
    public final String doInBackground(Void... params) {

        JsonFactory mapper = new JsonFactory();
        Form form = this.form;

        // Construct the read request
        int filterSize;
        // Page size depends on the shape: 5000 records for points, 1000 for other forms, and 1 for
        // track themes, so each track theme record is fetched in its own request.
        if (form.getShape() == Form.Shape.point)
            filterSize = 5000;
        else if (form.isTrackTheme()) {
            filterSize = 1;   // Retrieve one at a time
        } else {
            filterSize = 1000;
        }
        CallbackDispatcher requestBodyDispatcher = this.buildReadRequest(mapper, 0, filterSize);
        // Check for an error
        if (requestBodyDispatcher.owner == RequestStatus.NO_PARENT_OBJECTS) {
            return null;
        }
        if (requestBodyDispatcher.owner == RequestStatus.ERROR) {
            return "Failed";
        }

        // Offset of the next page. It grows by the number of records received, not by the page
        // size.
        int requestOffset = 0;
        do {

            StringWriter outJson = (StringWriter) requestBodyDispatcher.payload;

            AdaptiveResponse adaptiveResponse = null;
            // The single-pass loop lets the missing-URL check break out before any request. The
            // response then stays null and the task returns "Failed".
            do {
                if (form.getLoadFrom() == null || form.getLoadFrom().length() == 0)
                    break;
                OkHttpClient httpClient;
                // Devices at SDK level 25 or below get a client created here with explicit
                // arguments, while newer ones reuse the client from LoginUtility.
                if (Build.VERSION.SDK_INT <= 25)
                    httpClient = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
                else
                    httpClient = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);

                String url = form.getLoadFrom() + "/ReadAny";
                Request.Builder httpRequestBuilder = new Request.Builder();

                httpRequestBuilder.url(url);
                // Child imports send no session header. Other imports prefer the session id given
                // to the constructor over the one in the settings store.
                if (this.parentFkColumn == null) {
                    if (this.sessionId != null)
                        httpRequestBuilder.addHeader("gm_session_id", this.sessionId);
                    else
                        httpRequestBuilder.addHeader("gm_session_id", (String) (ApplicationController.instance.getSettingsStore().currentSessionId));
                }
                Integer sourceEPSG = form.getSourceEPSG();
                // The source EPSG code is sent as the SRID header so the server returns geometry
                // in the projection that parseGeometry expects.
                if (sourceEPSG != null)
                    httpRequestBuilder.addHeader("X-Adaptive-SRID", "" + sourceEPSG);
                httpRequestBuilder.addHeader("Content-Type", "application/json; UTF-8");
                httpRequestBuilder.addHeader("gm_lang_code", "en");

                boolean transactionOpen = false;
                try {
                    // The generated JSON is wrapped as the value of a "request" property before
                    // being posted.
                    String finalRequest = "{\"request\":" + outJson.toString() + "}";
                    httpRequestBuilder.method("POST", RequestBody.create(finalRequest, MediaType.parse("application/json; charset=utf-8")));

                    Request request = httpRequestBuilder.build();
                    // The call runs synchronously on the background thread, so the page is fully
                    // read before any record is processed.
                    RealCall call = new RealCall(httpClient, request, false);
                    Response resp = call.execute();

                    ObjectMapper jsonMapper = new ObjectMapper();
                    ResponseBody entity2 = resp.body();
                    // Only HTTP 200 bodies are parsed as a normal response. Other codes are parsed
                    // as an error response and logged, and the task then returns "Failed".
                    if (resp.code() == 200) {
                        if (entity2 != null) {
                            String s2 = entity2.string();
                            adaptiveResponse = jsonMapper.readValue(s2, AdaptiveResponse.class);
                            if (adaptiveResponse.getD().success) {
                                // Clearing waits for the first successful response, so a failed
                                // request leaves existing local data in place. tablesCleared keeps
                                // later pages from clearing what earlier pages stored.
                                if (!tablesCleared && clearExisting) {
                                    prepareTables();
                                    tablesCleared = true;
                                }

                                // Publishing the total before processing records sets the progress
                                // bar maximum on the UI thread.
                                this.totalCount = adaptiveResponse.getD().getTotal();
                                publishProgress();

                                List<AdaptiveRecord> subThemes = adaptiveResponse.getD().getRecords();

                                // One transaction covers the whole page. transactionOpen lets the
                                // catch block end it without marking it successful when processing
                                // throws partway through.
                                ApplicationController.instance.getServiceRegistry().beginTransaction();
                                transactionOpen = true;
                                PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");
                                TrackDao trackDao = (TrackDao) ApplicationController.instance.getServiceRegistry().getDao("tracks");

                                RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(form.getTableName());
                                WKTReader wktReader = new WKTReader();

                                RegistrationsModel registrationsModel =
                                        ApplicationController.instance.getServiceRegistry().registrationsModel;

                                // Holds the last field that has an other field. It persists across
                                // records, and when an entry with that field's name arrives, its
                                // raw text is set first and the holder is cleared before the
                                // normal value is applied.
                                Field lastAutoUpdateTextField = null;

                                for (AdaptiveRecord record : subThemes) {

                                    // The shared form is cleared for every record, so values from
                                    // the previous record cannot leak into this one.
                                    form.clearContent();
                                    int rowEditable = 0;
                                    String[] timestampValues = null;
                                    String[] pointHeights = null;

                                    String uuid = null;
                                    SyncRecord feature = null;
                                    Double pointHeight = null;
                                    Long pointTimestamp = null;
                                    boolean featureResult;
                                    // Keys that match a form field are applied to that field.
                                    // Other keys are checked against editable, the geometry column
                                    // and the height and timestamp columns; anything else is
                                    // ignored.
                                    for (Map.Entry<String, String> entry : record.getAttributes().entrySet()) {
                                        Field internalField = form.getField(entry.getKey());
                                        if (internalField != null) {
                                            if (lastAutoUpdateTextField != null && lastAutoUpdateTextField.getName().equals(entry.getKey())) {
                                                lastAutoUpdateTextField.setValueText(entry.getValue());
                                                lastAutoUpdateTextField = null;
                                            }
                                            if (internalField.getOtherField() != null)
                                                lastAutoUpdateTextField = internalField; // This field auto updates the next field
                                            applyFieldValue(entry.getValue(), internalField);
                                        } else if (entry.getKey().equals("editable")) {
                                            // rowEditable only records that the server sent an
                                            // editable value, so the default below does not
                                            // override it.
                                            rowEditable = 1; // Found row editable, no need to set default value below
                                            form.setRowEditable(Boolean.parseBoolean(entry.getValue()));
                                        } else if (entry.getKey().equals("geom_wkt")) {
                                            feature = parseGeometry(wktReader, form, entry.getValue());
                                        }
                                        else if (entry.getKey().equals("wkt_timestamps")) {
                                            // only used for tracks
                                            timestampValues = entry.getValue().trim().split(",");
                                        } else if (entry.getKey().equals("wkt_heights")) {
                                            // only used for tracks
                                            pointHeights = entry.getValue().trim().split(",");
                                        }
                                        else if (entry.getKey().equals("wkt_timestamp")) {
                                            // only used for POI
                                            String timestampValue = entry.getValue();
                                            // Point timestamps are parsed as long integers. A
                                            // non-numeric value throws and ends the page through
                                            // the catch block.
                                            if (timestampValue != null && timestampValue.trim().length() > 0)
                                                pointTimestamp = Long.parseLong(timestampValue.trim());
                                        }
                                        else if (entry.getKey().equals("wkt_height")) {
                                            // only used for POI
                                            String heightValue = entry.getValue();
                                            if (heightValue != null && heightValue.length() > 0) {
                                                // -9999 marks a missing height, so the point keeps
                                                // the height read from its WKT.
                                                pointHeight = Double.parseDouble(entry.getValue().trim());
                                                // Check for null
                                                if (pointHeight == -9999d)
                                                    pointHeight = null;
                                            }
                                        }
                                    }

                                    // Rows without an editable attribute default to editable.
                                    if (rowEditable == 0)
                                        form.setRowEditable(true);  // Default editable

                                    Field uuidField = form.getField("uuid");
                                    if (uuidField != null)
                                        uuid = uuidField.getValueText();
                                    // Parent forms cache server id to uuid for each record. Later
                                    // child imports read this index through parentIndexByTable to
                                    // set their local foreign keys.
                                    if (form.isParent()) {
                                        Field idField = form.getField("id");
                                        if (idField != null && uuid != null) {
                                            // Cache parent record UUIDs. When children are loaded, this will be used to set the fkexternal value
                                            String idString = idField.getValueText();
                                            parentUuidById.put(Long.parseLong(idString), uuid);
                                        }
                                    }

                                    Hashtable<String, String> tableNameHashtable = this.uuidToTable;
                                    Hashtable<String, Long> rowIdHashtable = this.uuidToRowId;

                                    if (feature != null) {
                                        long shapeId;
                                        if (feature instanceof Poi) {
                                            Poi poi = (Poi) feature;

                                            boolean show = true;
                                            // Records whose uuid is in the registrations model's
                                            // list are stored hidden; all others are visible.
                                            ArrayList<String> hiddenUuids = registrationsModel.list;
                                            if (hiddenUuids != null) {
                                                show = !hiddenUuids.contains(uuid);
                                            }
                                            poi.visible = show;

                                            // The sync state is called with the feature and the
                                            // current form values before the feature is stored.
                                            ApplicationController.instance.getServiceRegistry().syncState.onFeatureSelected(poi, form);


                                            // A height or timestamp sent as a separate column
                                            // replaces the value taken from the WKT.
                                            if (pointHeight != null)
                                                poi.locationInfo.coordinate.z = pointHeight;
                                            if (pointTimestamp != null)
                                                poi.timestamp = pointTimestamp;

                                            shapeId = pointDao.insert((Poi) feature);
                                        } else {

                                            BaseTrack track = (BaseTrack) feature;

                                            boolean show = true;
                                            ArrayList<String> hiddenUuids = registrationsModel.list;
                                            if (hiddenUuids != null) {
                                                show = !hiddenUuids.contains(uuid);
                                            }
                                            track.visible = show;

                                            ApplicationController.instance.getServiceRegistry().syncState.onFeatureSelected(track, form);
                                            // Heights and timestamps apply to the points of the
                                            // first segment only.
                                            ArrayList<TrackWaypoint> waypoints = track.segments.get(0).points;
                                            // Heights are applied only when there are at least as
                                            // many entries as waypoints. For example, 10 waypoints
                                            // with 8 heights logs an error and keeps the WKT
                                            // heights.
                                            if (pointHeights == null || pointHeights.length < waypoints.size()) {
                                                if (form.getGeometryDimensions() == 3)
                                                    Log.e(TAG, "No height entries found for recorded track");
                                                else if (form.getGeometryDimensions() == 4)
                                                    Log.e(TAG, "No timestamp entries found for recorded track");
                                            } else {
                                                // Set once heights are found to contain no-break spaces
                                                boolean commaEscaped = false;
                                                if (timestampValues != null && timestampValues.length >= waypoints.size()) {
                                                    for (int pIdx = 0; pIdx < waypoints.size(); pIdx++) {
                                                        if (commaEscaped) {
                                                            try {
                                                                waypoints.get(pIdx).position.coordinate.z =
                                                                        Double.parseDouble(pointHeights[pIdx].replace("\u00a0", ""));
                                                            } catch (NumberFormatException nfe) {
                                                                waypoints.get(pIdx).position.coordinate.z =
                                                                        Double.parseDouble(pointHeights[pIdx].replace("\u00a0", ""));
                                                                commaEscaped = true;
                                                            }
                                                        } else {
                                                            try {
                                                                waypoints.get(pIdx).position.coordinate.z =
                                                                        Double.parseDouble(pointHeights[pIdx]);
                                                            } catch (NumberFormatException nfe) {
                                                                waypoints.get(pIdx).position.coordinate.z =
                                                                        Double.parseDouble(pointHeights[pIdx].replace("\u00a0", ""));
                                                                commaEscaped = true;
                                                            }
                                                        }
                                                        // Timestamps are parsed as long integers. A
                                                        // non-numeric entry throws and ends the page through
                                                        // the catch block.
                                                        waypoints.get(pIdx).timestamp = Long.parseLong(timestampValues[pIdx]);
                                                    }
                                                }
                                                else {
                                                    // Without enough timestamps only heights are set,
                                                    // parsed as they are, so a value that does not parse
                                                    // ends the page through the catch block.
                                                    for (int pIdx = 0; pIdx < waypoints.size(); pIdx++) {
                                                        waypoints.get(pIdx).position.coordinate.z =
                                                            Double.parseDouble(pointHeights[pIdx]);
                                                    }
                                                }
                                            }

                                            shapeId = trackDao.insertTrack((BaseTrack) feature);
                                        }

                                        // The registration is stored only when the shape insert
                                        // returns a non-negative id. Otherwise the record is
                                        // skipped without being counted.
                                        form.setShapeId(shapeId);
                                        if (shapeId >= 0) {
                                            long rowId;
                                            // The registration is linked to the shape id and the
                                            // uuid. The feature title is then taken from the
                                            // form's dialog title and written back with an update.
                                            rowId = registrationsDao.insertRegistration(form, shapeId, true, uuid);

                                            if (feature instanceof Poi) {
                                                feature.setTitle(form.getDialogTitle());
                                                pointDao.update((Poi) feature);
                                            } else {
                                                feature.setTitle(form.getDialogTitle());
                                                trackDao.updateTrack((BaseTrack) feature, false);
                                            }
                                            // A non-negative row id counts as stored. The uuid is
                                            // then mapped to its row and table for later
                                            // foreign-key resolution, and progress is published.
                                            featureResult = rowId >= 0;
                                            if (featureResult) {
                                                if (uuid != null && rowIdHashtable != null) {
                                                    rowIdHashtable.put(uuid, rowId);
                                                    tableNameHashtable.put(uuid, form.getTableName());
                                                }

                                                this.importedCount++;
                                                publishProgress();
                                            }
                                        }
                                    } else {
                                        // Records without geometry, or whose geometry failed to
                                        // parse, are stored as registrations with no shape id.
                                        long rowId;
                                        rowId = registrationsDao.insertRegistration(form, null, true, uuid);
                                        featureResult = rowId >= 0;
                                        if (featureResult) {
                                            if (uuid != null && rowIdHashtable != null) {
                                                rowIdHashtable.put(uuid, rowId);
                                                tableNameHashtable.put(uuid, form.getTableName());
                                            }

                                            this.importedCount++;
                                            publishProgress();
                                        }
                                    }
                                }
                                // An empty page still publishes progress, so the bar leaves its
                                // indeterminate state and shows the total.
                                if (subThemes.size() == 0)
                                    publishProgress();
                                // The page is committed only after every record has been processed
                                // without an exception.
                                ApplicationController.instance.getServiceRegistry().setTransactionSuccessful();
                                ApplicationController.instance.getServiceRegistry().endTransaction();
                                transactionOpen = false;
                            }
                            else {
                                // Get error message from adaptive response
                                AdaptiveException exception = adaptiveResponse.getD().getException();
                                if (exception != null) {
                                    errorMessage = "Failed with code " + exception.getCode() + " and msg: " + exception.getMsg();
                                    Log.e(TAG, "Import of data from server failed with code " + exception.getCode() + " and msg " + exception.getMsg());
                                    Log.e(TAG, "Import of data from server failed with exception " + exception.getException());
                                } else {
                                    errorMessage = "Failed without any adaptive exception";
                                    Log.e(TAG, "Retrieval of session token from server failed. - No exception reported");
                                }
                            }
                        } else {
                            adaptiveResponse = null;

                            Log.e(TAG, "Session request failed with null body (2)");
                        }
                    } else {
                        adaptiveResponse = null;

                        if (entity2 != null) {
                            // Get error message from adaptive response
                            AdaptiveErrorResponse errorResponse = jsonMapper.readValue(entity2.string(), AdaptiveErrorResponse.class);

                            Log.e(TAG, "Session request failed with message:" + errorResponse.getMessage());
                            Log.e(TAG, "Session request failed with exceptiontype:" + errorResponse.getExceptionType());
                            Log.e(TAG, "Session request failed with stack trace: " + errorResponse.getStackTrace());
                        } else {
                            Log.e(TAG, "Session request failed with null body");
                        }
                    }
                } catch (Exception e1) {
                    Log.e(TAG, "Exception during Adaptive read transaction", e1);
                    if (transactionOpen)
                        ApplicationController.instance.getServiceRegistry().endTransaction();
                    adaptiveResponse = null;
                }
            } while (false);

            // The total is refreshed from each page, so the loop bound follows the server's
            // current count.
            if (adaptiveResponse != null && adaptiveResponse.content.success) {
                this.totalCount = adaptiveResponse.getD().getTotal();
            }
            else
                return "Failed";

            // Iterate until no more themes
            int receivedCount = adaptiveResponse.getD().getRecords().size();
            if (receivedCount == 0)
                break;
            requestOffset += receivedCount;
            requestBodyDispatcher = this.buildReadRequest(mapper, requestOffset, filterSize);
        } while (!isCancelled() && requestOffset < this.totalCount);

        // A null result means every page was processed.
        return null;
    }

    @Override
    public final void onCancelled(String result) {
        // Only delegates to the base class. AsyncTask calls onCancelled instead of onPostExecute
        // after cancellation, so the listener is not notified in that case.
        super.onCancelled(result);
    }

    @Override
    public final void onPostExecute(final String result) {
        // Runs on the UI thread after doInBackground. It shows any server error, marks the status
        // text red or green, refreshes code forms and notifies the listener.
        super.onPostExecute(result);

        if (errorMessage != null) {
            // Display error text
            TextView errorView = (errorViewRef != null) ? errorViewRef.get() : null;
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(errorMessage);
            }
        }

        // The status colour compares progress with the maximum. For example, 118 of 120 turns the
        // text red, while 120 of 120, or 0 of 0 when nothing was stored, turns it dark green.
        ProgressBar progressBar = (progressBarRef != null) ?  progressBarRef.get() : null;
        if (progressBar != null) {
            progressBar.setIndeterminate(false);

            // Set red text if import was not complete
            TextView stateTextView = (statusViewRef != null) ? statusViewRef.get() : null;
            if (stateTextView != null) {
                if (progressBar.getProgress() < progressBar.getMax()) {
                    stateTextView.setTextColor(MapColors.red);
                } else {
                    stateTextView.setTextColor(MapColors.darkGreen);
                }
            }
        }

        final String tableName = form.getTableName();

        // Special handling of code forms after store of data
        if (tableName.equals("category_poi") || tableName.equals("category_route") || tableName.equals("category_track") || tableName.equals("category_area")) {
            ApplicationController.instance.getServiceRegistry().syncState.getCodelistEntries(tableName);
        }

        // Success is a null result; any non-null result such as "Failed" is reported as false. The
        // listener is cleared after notification.
        if (this.listener != null) {
            boolean resultOK = result == null;
            this.listener.onExportFinished(this, resultOK, null);
            this.listener = null;
        }
    }

    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before doInBackground. It shows an indeterminate bar with maximum
        // 0 until the first progress update, and resets the status text colour.
        super.onPreExecute();

        ProgressBar progressBar = (progressBarRef != null) ?  progressBarRef.get() : null;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.setMax(0);
        }

        // Init status view to black text
        TextView stateTextView = (statusViewRef != null) ? statusViewRef.get() : null;
        if (stateTextView != null) {
            stateTextView.setTextColor(Color.BLACK);
        }

        // Initialize import progress
        this.importedCount = 0;

        final Form form = this.form;
        // Intialize tracking of records stored in database
	    if (form.isParent()) {
            parentUuidById = new Hashtable<>();
		    this.parentIndexByTable.put(form.getTableName(), parentUuidById);
	    }
    }

    @Override
    public final void onProgressUpdate(Void... values) {
        // Runs on the UI thread after each publishProgress call. It reads the shared counters,
        // sets the bar's maximum to totalCount and its progress to importedCount, and writes text
        // such as "40/120". The status text is updated only when a progress bar reference exists.
        super.onProgressUpdate();

        // Check if views are set up correctly
        if (progressBarRef != null) {
            ProgressBar progressBar = progressBarRef.get();
            if (progressBar != null) {
                if (progressBar.isIndeterminate())
                    progressBar.setIndeterminate(false);
                if (progressBar.getMax() != totalCount)
	                progressBar.setMax(totalCount);
                progressBar.setProgress(importedCount);
            }
            TextView statusTextView = (statusViewRef != null) ? statusViewRef.get() : null;
            if (statusTextView != null) {
                statusTextView.setText(importedCount + "/" + totalCount);
            }
        }
    }

}
