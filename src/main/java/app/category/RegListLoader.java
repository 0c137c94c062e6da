/*
 * Loads the rows of the fragment's data table on a background thread and turns them into
 * RecordDraft items for the fragment's list. onPreExecute resolves the form and its title field
 * names on the UI thread, and doInBackground depends on both. doInBackground builds an SQL
 * selection from the parent, Media and code settings and an ordering for sort modes 1 and 2. It
 * then queries point, track or plain rows and converts each row, with a display title and optional
 * details. Modes 3 and 4 are sorted in memory by distance, and onPostExecute swaps the result into
 * the fragment and updates its show-all checkbox.
 */
package app.category;

import android.database.Cursor;
import android.location.Location;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.CompoundButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.map.GeoPoint;
import app.map.layers.MapLayerHelper;
import app.markers.Poi;
import app.sort.DistanceComparator;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.sync.SyncState;
import app.track.BaseTrack;
import util.ListUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.ui.activities.MapActivity;

public final class RegListLoader extends AsyncTask {
    /**
     * Every column index field starts at -1 and is set from the cursor in doInBackground; -1 is
     * what getColumnIndex returns when the query has no column of that name.
     */
    public int colorColumn;
    public int createDateColumn;
    public final DigiThemeRegListFragment fragment;
    public int idColumn;
    public int implicitVisibleColumn;
    /**
     * Used only for date title values; the fixed US locale keeps the digits ASCII whatever the
     * device locale, while the time zone stays the device default.
     */
    public final SimpleDateFormat dateFormat;
    public final SimpleDateFormat dateTimeFormat;
    public int visibleColumn;
    /**
     * Null until onPreExecute sets it; doInBackground, distanceTo and the title loop all read it.
     */
    public Form form;
    public int durationColumn;
    public int numPointsColumn;
    public int distanceColumn;
    public int modifyDateColumn;
    public int rowIdColumn;
    public int shapeIdColumn;
    public int stateColumn;
    public int externalIdColumn;
    /**
     * Filled once in onPreExecute and never cleared.
     */
    public final ArrayList titleFieldNames;
    // The position sort modes 3 and 4 measure from, and the distances measured so far.
    public Location sortOrigin;
    public final HashMap<RecordDraft, Float> distances = new HashMap<>();
    public int timestampColumn;
    public int codeColumn;

    /**
     * Only binds the fragment and prepares the formatters; the form and title names come later, in
     * onPreExecute.
     */
    public RegListLoader(DigiThemeRegListFragment digiThemeRegListFragment) {
        super();

        this.idColumn = -1;
        this.colorColumn = -1;
        this.rowIdColumn = -1;
        this.shapeIdColumn = -1;
        this.visibleColumn = -1;
        this.implicitVisibleColumn = -1;
        this.stateColumn = -1;
        this.createDateColumn = -1;
        this.modifyDateColumn = -1;
        this.timestampColumn = -1;
        this.externalIdColumn = -1;
        this.codeColumn = -1;
        this.durationColumn = -1;
        this.numPointsColumn = -1;
        this.distanceColumn = -1;
        this.titleFieldNames = new ArrayList();
        this.fragment = digiThemeRegListFragment;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * How far the record's point, or the first point of its track, lies from the position the list
     * is sorted by: the last GPS fix for sort mode 3 (the map centre while there is none), the map
     * centre for mode 4. Records without a geometry sort last.
     */
    public final float distanceTo(RecordDraft record) {
        // Each record is measured once per loader, so repeated comparisons during sorting reuse
        // the cached value.
        Float distance = distances.get(record);
        if (distance != null) return distance;
        // The origin is resolved on the first call and then kept for every later record, so the
        // whole list is measured from one point.
        if (sortOrigin == null) {
            sortOrigin = fragment.defaultColumnCount == 3 ? ApplicationController.instance.getServiceRegistry().trackerModel.lastLocation : null;
            if (sortOrigin == null) {
                sortOrigin = new Location("mapCenter");
                // The live map centre is used only when the fragment is hosted by MapActivity;
                // otherwise the stored centre is read, and missing keys give latitude and
                // longitude 0.
                if (fragment.getActivity() instanceof MapActivity) {
                    GeoPoint center = ((MapActivity) fragment.getActivity()).mapView.getMapCenterLatLon();
                    sortOrigin.setLatitude(center.getLatitude());
                    sortOrigin.setLongitude(center.getLongitude());
                } else {
                    // The last map centre, stored in microdegrees.
                    sortOrigin.setLatitude(ApplicationController.instance.preferences.getInt("latitude", 0) / 1E06);
                    // For example, a stored 10750000 becomes longitude 10.75.
                    sortOrigin.setLongitude(ApplicationController.instance.preferences.getInt("longitude", 0) / 1E06);
                }
            }
        }
        GeoPoint point = null;
        // The form's shape chooses the lookup: points come from PointDao, and polylines and
        // polygons from TrackDao using the track's first location. A null shapeId, any other
        // shape, or a lookup that finds nothing leaves point null.
        if (record.shapeId != null && form.getShape() == Form.Shape.point) {
            Poi poi = PointDao.getInstance().findById(record.shapeId);
            if (poi != null) point = poi.locationInfo;
        } else if (record.shapeId != null && (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon)) {
            BaseTrack track = TrackDao.getInstance().getTrack(record.shapeId);
            if (track != null) point = track.getFirstLocation();
        }
        if (point == null) {
            // This value is cached like a measured one, so the DAO lookups are not repeated for
            // that record.
            distance = Float.MAX_VALUE;
        } else {
            Location location = new Location("record");
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
            // Location.distanceTo returns metres.
            distance = sortOrigin.distanceTo(location);
        }
        distances.put(record, distance);
        return distance;
    }

    /**
     * Reads the distance column of the current row as metres and formats it with the fragment's
     * number formats.
     */
    public final String formatDistance(Cursor cursor) {
        double distance = cursor.getDouble(this.distanceColumn);
        DigiThemeRegListFragment fragment = this.fragment;
        // Only values above 1000 switch to kilometres: 2500 becomes 2.5 formatted with
        // twoDecimalFormat plus " km", while exactly 1000 stays as metres with oneDecimalFormat.
        if (distance > 1000.0D) {
            StringBuilder builder = new StringBuilder();
            return ListUtils.appendFormatted(fragment.twoDecimalFormat, distance / 1000.0D, builder, " km");
        }
        StringBuilder builder = new StringBuilder();
        return ListUtils.appendFormatted(fragment.oneDecimalFormat, distance, builder, " m");
    }

    @Override
    public final Object doInBackground(Object... params) {
        DigiThemeRegListFragment fragment = this.fragment;
        // The DAO is looked up by the fragment's table name, and every query below goes through
        // it.
        RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider(fragment.dataTable);
        String selection;
        if (fragment.parentDataTable != null) {
            Form parentForm = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(fragment.parentDataTable);
            RegistrationsDao parentDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider(fragment.parentDataTable);
            // A parentLocalId above -1 selects the shape-id path, otherwise parentSchemaId is
            // used. One populate call runs on parentForm before its id is read for the filter
            // clause.
            if (fragment.parentLocalId > -1L) {
                parentDao.populateFormByShapeId(parentForm, fragment.parentLocalId);
            } else {
                parentDao.populateFormById(parentForm, fragment.parentSchemaId);
            }

            selection = MapLayerHelper.buildParentFilterClause(this.form, fragment.parentDataTable, parentForm.getId());
        } else if (this.form.getTableName().equals("Media")) {
            MapLayerHelper.getInstance();
            selection = "owner_type IS NULL";
        } else {
            selection = null;
        }

        // A code above -1 adds an equality filter. For example, code 5 gives "code = 5" on its
        // own, or the parent clause followed by " AND code = 5".
        if (fragment.code > -1) {
            if (selection == null) {
                selection = "code = " + fragment.code;
            } else {
                selection = selection + " AND code = " + fragment.code;
            }
        }

        // Sort modes 1 and 2 order by the title columns in SQL, ascending or descending
        int sortMode = fragment.defaultColumnCount;
        String orderBy;
        // For any other mode no ORDER BY is passed, so rows arrive in the DAO's order.
        if (sortMode != 1 && sortMode != 2) {
            orderBy = null;
        } else {
            ArrayList<Field> titleFields = this.form.getTitleFields();
            ArrayList orderFields = new ArrayList();
            orderFields.addAll(titleFields);
            // With no title fields, the fallback depends on the form: a non-dialog-title form uses
            // its first gui text field, and a dialog-title form uses the id field.
            if (!this.form.isDialogTitle() && orderFields.size() == 0) {
                // Fall back to the first plain text field
                for (Field field : this.form.getFields()) {
                    if (field.getFieldType() == Field.FieldType.gui && field.getInputType() == Field.InputType.text) {
                        orderFields.add(field);
                        break;
                    }
                }
            } else if (this.form.isDialogTitle() && orderFields.size() == 0) {
                orderFields.add(this.form.getField("id"));
            }

            String columns = null;
            // Id columns are cast to INTEGER so they sort numerically. For table trees with fields
            // id and name, the result is "CAST(trees.id AS INTEGER),trees.name".
            for (int index = 0; index < orderFields.size(); index++) {
                boolean isId = ((Field) orderFields.get(index)).getName().equals("id");
                if (index == 0) {
                    if (isId) {
                        columns = "CAST(" + this.form.getTableName() + "." + ((Field) orderFields.get(index)).getName() + " AS INTEGER)";
                    } else {
                        columns = this.form.getTableName() + "." + ((Field) orderFields.get(index)).getName();
                    }
                } else if (isId) {
                    columns = columns + ",CAST(" + this.form.getTableName() + "." + ((Field) orderFields.get(index)).getName() + " AS INTEGER)";
                } else {
                    columns = columns + "," + this.form.getTableName() + "." + ((Field) orderFields.get(index)).getName();
                }
            }

            // Mode 2 appends DESC and mode 1 appends ASC to the whole column list.
            if (fragment.defaultColumnCount == 2) {
                orderBy = columns + " DESC";
            } else {
                orderBy = columns + " ASC";
            }
        }

        // If cancelled before querying, the task skips all database work and returns null.
        if (!this.isCancelled()) {
            Cursor cursor;
            if (fragment.shape != Form.Shape.none && !fragment.dataTable.equals("Media")) {
                Form.Shape shape = fragment.shape;
                if (shape == Form.Shape.point) {
                    // A closed DAO returns null, and onPostExecute then leaves the current list as
                    // it is.
                    if (!dao.isOpen()) {
                        return null;
                    }
                    cursor = dao.queryPointRecords(selection, orderBy);
                } else if (shape != Form.Shape.polyline && shape != Form.Shape.polygon) {
                    cursor = null;
                } else {
                    // Leave out tracks that are still being recorded
                    String trackSelection = selection == null ? "recordingstate=0" : selection.concat(" AND recordingstate=0");
                    if (!dao.isOpen()) {
                        return null;
                    }
                    cursor = dao.queryTrackRecords(trackSelection, orderBy);
                }
            } else {
                // Forms without a shape, and the Media table, use the generic cursor query.
                cursor = dao.queryCursor(selection, orderBy);
            }

            // Optional columns are checked against -1 before use below.
            cursor.getColumnIndex("mime");
            this.stateColumn = cursor.getColumnIndex("state");
            cursor.getColumnIndex("file_path");
            this.idColumn = cursor.getColumnIndex("id");
            this.rowIdColumn = cursor.getColumnIndex("_id");
            this.shapeIdColumn = cursor.getColumnIndex("shapeid");
            this.visibleColumn = cursor.getColumnIndex("visible");
            this.implicitVisibleColumn = cursor.getColumnIndex("implicitvisible");
            cursor.getColumnIndex("roweditable");
            this.modifyDateColumn = cursor.getColumnIndex("user_modify_date");
            this.createDateColumn = cursor.getColumnIndex("user_create_date");
            cursor.getColumnIndex("reported");
            this.externalIdColumn = cursor.getColumnIndex("externalid");
            this.timestampColumn = cursor.getColumnIndex("timestamp");
            this.colorColumn = cursor.getColumnIndex("color");
            this.codeColumn = cursor.getColumnIndex("code");
            this.durationColumn = cursor.getColumnIndex("duration");
            this.numPointsColumn = cursor.getColumnIndex("numpoints");
            this.distanceColumn = cursor.getColumnIndex("distance");
            ArrayList records = new ArrayList();

            // Each row either yields one RecordDraft or is skipped by the text filter.
            while (cursor.moveToNext()) {
                ArrayList titleFieldNames = this.titleFieldNames;
                String title;
                // Title fields are read by name from the cursor and converted according to their
                // input type.
                if (titleFieldNames.size() > 0) {
                    String text = "";
                    for (String fieldName : (ArrayList<String>) titleFieldNames) {
                        Field field = this.form.getField(fieldName);
                        Field.InputType inputType = field.getInputType();
                        String value = cursor.getString(cursor.getColumnIndex(fieldName));
                        // Text, numeric and the three list-text variants keep the raw string;
                        // list, date and the remaining types are converted below.
                        if (field.getInputType() != Field.InputType.text && field.getInputType() != Field.InputType.numeric && inputType != Field.InputType.list_text && inputType != Field.InputType.editable_list && inputType != Field.InputType.list_numeric) {
                            if (inputType == Field.InputType.list) {
                                if (value != null && value.length() > 0) {
                                    // A list value is stored as a code: "3" is parsed, mapped to a
                                    // list index, then to that entry's title. Empty or null values
                                    // drop out.
                                    value = field.listIndexToTitle(field.codeToListIndex(Integer.parseInt(value)));
                                } else {
                                    value = null;
                                }
                            } else if (field.isDate() && value != null) {
                                Date date = new Date(Long.parseLong(value));
                                if (field.getInputType() == Field.InputType.date) {
                                    value = this.dateFormat.format(date);
                                } else {
                                    value = this.dateTimeFormat.format(date);
                                }
                            } else {
                                value = null;
                            }
                        }

                        // Null values are skipped. The first value starts the text, later date
                        // values follow a <br> and other values follow a space.
                        if (value != null) {
                            if (text.length() == 0) {
                                text = text.concat(value);
                                continue;
                            }

                            if (field.isDate()) {
                                text = ListUtils.join(text, "<br>", value);
                                continue;
                            }

                            text = ListUtils.join(text, " ", value);
                        }
                    }
                    // Html.fromHtml turns the joined text into plain text, so each <br> becomes a
                    // line break.
                    title = Html.fromHtml(text).toString();
                } else if (cursor.isNull(this.idColumn)) {
                    title = Html.fromHtml(this.form.getTitle() + " L" + cursor.getInt(0)).toString();
                } else {
                    title = Html.fromHtml(this.form.getTitle() + " " + cursor.getInt(this.idColumn)).toString();
                }

                // When fragment.emptyText is non-empty, rows whose lowercased title does not
                // contain it are dropped before any other column is read.
                if (!fragment.emptyText.isEmpty() && !title.toLowerCase().contains(fragment.emptyText)) {
                    continue;
                }

                // A failing read is only logged, and createDate stays null unless it was already
                // assigned.
                Long createDate = null;
                try {
                    createDate = this.createDateColumn > -1 ? Long.valueOf(cursor.getLong(this.createDateColumn)) : null;
                    if (this.modifyDateColumn > -1) {
                        cursor.getLong(this.modifyDateColumn);
                    }
                } catch (Exception e) {
                    Log.e("DigiThemeRegListFrg", "Excepton while reading created and updated date", e);
                }

                String colorValue;
                Integer color;
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on
                // strings it cannot parse.
                if (this.colorColumn > -1 && (colorValue = cursor.getString(this.colorColumn)) != null) {
                    color = Color.parseColor(colorValue);
                } else {
                    color = null;
                }

                Integer code = this.codeColumn > -1 ? Integer.valueOf(cursor.getInt(this.codeColumn)) : null;

                String details;
                // Track details need all three columns. For example, duration 3725000 ms gives
                // 3725 s, 62 min and 5 s, which is "01:02:05", followed by the formatted distance.
                if (this.form.getTableName().equals("track_form") && this.durationColumn > -1 && this.distanceColumn > -1 && this.numPointsColumn > -1) {
                    int totalSeconds = (int) (cursor.getLong(this.durationColumn) / 1000L);
                    int totalMinutes = totalSeconds / 60;
                    int seconds = totalSeconds % 60;
                    int hours = totalMinutes / 60;
                    int minutes = totalMinutes % 60;
                    details = String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)) + ", " + this.formatDistance(cursor);
                } else {
                    // route_form rows show only the distance; other tables get null details.
                    details = this.form.getTableName().equals("route_form") && this.distanceColumn > -1 ? this.formatDistance(cursor) : null;
                }

                Form form = this.form;
                long id = cursor.getLong(this.idColumn);
                long rowId = cursor.getLong(this.rowIdColumn);
                Long shapeId = cursor.getLong(this.shapeIdColumn);
                String externalId = cursor.getString(this.externalIdColumn);
                cursor.getLong(this.timestampColumn);
                // When their column is missing, visible and implicitVisible default to true, while
                // the flag passed to deletable defaults to false.
                Boolean visible = this.visibleColumn <= -1 || cursor.getInt(this.visibleColumn) == 1;
                Boolean implicitVisible = this.implicitVisibleColumn <= -1 || cursor.getInt(this.implicitVisibleColumn) == 1;
                Boolean implicitVisibleFlag = this.implicitVisibleColumn > -1 && cursor.getInt(this.implicitVisibleColumn) == 1;
                // The state column holds a SyncState ordinal.
                SyncState state = SyncState.values()[cursor.getInt(this.stateColumn)];
                // The mapping from cursor values to RecordDraft fields is fixed by these
                // assignments alone. For example, the id column goes to createdDate and the create
                // date to parentId.
                RecordDraft record = new RecordDraft();
                record.form = form;
                record.createdDate = id;
                record.updatedDate = rowId;
                record.shapeId = shapeId;
                record.code = externalId;
                record.title = title;
                record.description = details;
                record.parentId = createDate;
                record.editable = form.isEditable();
                record.visible = visible;
                record.selectable = implicitVisible;
                record.deletable = implicitVisibleFlag;
                record.style = state;
                record.minCount = color;
                record.maxCount = code;
                records.add(record);
            }
            // The cursor is closed only after every row has been copied into records.
            cursor.close();

            // Sort modes 3 and 4 are sorted in memory
            int listSortMode = fragment.defaultColumnCount;
            // Sorting happens here on the background thread, and the DistanceComparator receives
            // this loader instance.
            if (listSortMode == 4 || listSortMode == 3) {
                Collections.sort(records, new DistanceComparator(this, 6));
            }

            return records;
        }

        // Reached only when the task was cancelled before the query.
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // Runs on the UI thread after doInBackground; a null or cancelled result leaves the
        // fragment unchanged.
        ArrayList list = (ArrayList) result;
        if (!this.isCancelled() && list != null) {
            DigiThemeRegListFragment fragment = this.fragment;
            // The fragment's list is cleared and refilled in place, so the adapter keeps the same
            // list object before being notified.
            fragment.records.clear();
            ArrayList records = fragment.records;
            records.addAll(list);
            fragment.adapter.notifyDataSetChanged();
            CompoundButton showAllCheckBox = fragment.showAllCheckBox;
            // Checked unless some record is known to be hidden
            boolean allVisible = true;
            // The first record's visible value decides whether the scan runs; an empty list, or a
            // null there, leaves the checkbox checked.
            if (records.size() != 0 && ((RecordDraft) records.get(0)).visible != null) {
                for (Object record : records) {
                    if (!((RecordDraft) record).visible) {
                        allVisible = false;
                        break;
                    }
                }
            }

            showAllCheckBox.setChecked(allVisible);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(this.fragment.dataTable);
        String firstTextField = null;

        // Every field marked as a dialog title is added in form order, so the title joins values
        // in that order.
        for (Field field : this.form.getFields()) {
            if (field.isDialogTitle()) {
                this.titleFieldNames.add(field.getName());
            }

            // The fallback is the first gui text field, and it is considered only when the form
            // itself is not a dialog title.
            if (!this.form.isDialogTitle() && firstTextField == null && field.getInputType() == Field.InputType.text && field.getFieldType() == Field.FieldType.gui) {
                firstTextField = field.getName();
            }
        }

        // The fallback is used only when no field is a dialog title, so forms without either get
        // the form-title-plus-id titles.
        if (this.titleFieldNames.size() == 0 && firstTextField != null) {
            this.titleFieldNames.add(firstTextField);
        }
    }
}
