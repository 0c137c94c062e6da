/*
 * Holds the definition of one data-entry form (a list of Field objects plus shape, endpoints and
 * display settings) together with the values currently being edited. Fields come either from the
 * theme constructor, which turns column metadata into fields, or from addField and the setters.
 * commit() then sorts the field list into lookup maps and derived lists: data, gui and group maps,
 * value, image and title lists, and a few special fields. getField, getDataField, getDialogTitle
 * and most getters read those maps, so commit must run after the field list changes. clearContent
 * resets the edited values for reuse, and clone gives each copy its own fields and maps.
 */
package no.soldetec.data.model.metadata;

import android.content.res.Resources;
import android.util.Log;

import app.config.FieldGroupHeader;

import app.map.GeoPoint;

import util.ListUtils;
import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.Column;
import no.soldetec.norgeskart.R;

public class Form implements Cloneable {
    /**
     * Formatters for epoch-millisecond values in getDialogTitle: date inputs use this day-only
     * pattern, date_edit inputs use the date-time pattern below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * -1 marks a form with no stored row: getDialogTitle adds the " L<id>" suffix only when id >
     * -1, and clearContent resets it to -1.
     */
    private long id = -1;
    private String externalId = null;
    private long shapeId = -1;
    private ArrayList<Field> fields;
    private String name;
    private String title;
    private String objtype;
    private String objectId;
    private boolean isReported = false;
    private Shape shape;
    /**
     * Starts empty and is changed only through setMode.
     */
    private String mode = "";
    private String tableName;
    private String themeUuid;
    private int version;
    private int relativeZ = 0;
    private Integer sourceEPSG;
    /**
     * Starts at 2 and is only raised by commit: to 3 for a "wkt_height" column, to 4 for a
     * "wkt_timestamp" column.
     */
    private int geometryDimensions = 2;
    private boolean dialogEditButton = true;
    /**
     * An empty string means "no endpoint". exportable() and importable() compare these four URLs
     * against "" to decide whether data can move.
     */
    private String submitTo = "";
    private String submitToSecondary = "";
    private String loadFrom = "";
    private String loadFromSecondary = "";
    private boolean registration = true;
    private boolean fileSupport = false;
    private boolean editable = true;
    private boolean rowEditable = true;
    private boolean localDefinition = false;
    private boolean dialogTitle = false;
    private String helpFile = null;
    private boolean mediaDisabled = true;
    private int availableFromZoom = 4;
    private int taskGroup = 0;

    /**
     * Set by commit to the last field in list order whose isGeometryText() is true, and read by
     * getGeometryText.
     */
    private Field geometryTextField = null;
    /**
     * Set by commit to the last field whose input type is acl.
     */
    public Field aclField = null;
    /**
     * Filled only by the theme constructor and addField, not rebuilt by commit, so fields added
     * directly to getFields() never appear here.
     */
    private ArrayList<Field> externalForeignKeyFields = new ArrayList<>();
    private ArrayList<Field> localForeignKeyFields = new ArrayList<>();
    private ArrayList<Field> imageFields;
    private List<ChildTheme> childThemes = new ArrayList<>();
    /**
     * Stays null until the first registerParent call, so readers must check for null, as
     * getParentTableForFkColumn and getFklocalFieldForParentTable do.
     */
    public LinkedHashMap<String, String> fkColumnToParentTable; // fk column name to the name of its parent table
    /**
     * Number of distinct input types used by gui fields, worked out in commit.
     */
    private int numFieldTypes = 0;
    private ArrayList<Field> valueFields;
    /**
     * Rebuilt on every commit from fields flagged isDialogTitle, so entries added only through
     * addTitleField are dropped by the next commit.
     */
    private ArrayList<Field> titleFields; // a list of fields that is looked at to define the dialog title
    /**
     * Positions of -1 mean "nothing focused / no capture pending"; clearContent puts all three
     * back to -1.
     */
    private int focusedFieldPosition = -1;
    private int imageCaptureFieldPosition = -1;
    private int focusedFieldCursorPosition = -1;
    private String TAG = "Form";
    private GeoPoint geoPoint = null;
    private Field registeredDateField = null;
    private Field updatedDateField = null;
    private String viewForTable = null;
    private LinkedHashMap<String, Field> dataFieldsMap;
    private LinkedHashMap<String, Field> guiFieldsMap;
    private LinkedHashMap<String, FieldGroup> groupMap;

    /**
     * -1 and a null style mean that none has been set; clearContent restores both.
     */
    private int lineColor = -1;
    private Field.LineStyle lineStyle = null;
    /**
     * drawingCode holds the working value, and commit copies it into commitedDrawingCode.
     * clearContent copies it back, so a code set to 7 after a commit that saved 3 reverts to 3
     * when the form is cleared.
     */
    private Integer drawingCode = -1;
    private Integer commitedDrawingCode = -1;// this value will change only when a form is committed
    private Codelist drawingCodeCodelist = null;
    /**
     * Set by commit when any gui field has url input; nothing here sets it back to false.
     */
    private boolean hasUrl = false;
    private boolean changedByUser = false;

    public enum Shape {point, polyline, polygon, compound, quadcurve, text, none}

    private static final String WKT_TIMESTAMP = "wkt_timestamp";
    private static final String WKT_HEIGHT = "wkt_height";

    /**
     * Leaves fields and all lookup maps null. Callers must add fields with addField and then call
     * commit before using getField, getDataField or the title methods.
     */
    public Form() {
    }

    /**
     * Builds a form from theme column metadata. Both endpoints point at the backend DataView
     * service, the shape string is mapped to a Shape value, and each column becomes zero, one or
     * two fields. A final commit() fills the lookup maps. fieldGroups must not be null, because
     * checkFieldGroups iterates it for every non-system column.
     */
    public Form(Integer sourceEPSG, String themeUuid, String name, String objectName, String tableName, String shape,
                List<Column> columns, ArrayList<FieldGroupHeader> fieldGroups, List<ChildTheme> children, boolean editable, boolean isMediaDisabled) {
        this.name = name;
        this.tableName = tableName;
        this.mode = "";
        this.sourceEPSG = sourceEPSG;
        this.themeUuid = themeUuid;
        this.editable = editable;
        this.mediaDisabled = isMediaDisabled;

        if (children != null && children.size() > 0) {
            // setChildThemes keeps the given list itself rather than a copy, so later
            // addChildTheme calls add to the caller's list.
            this.setChildThemes(children); // Before adding any of the fields, save a reference to the child themes.
        }

        // Submit and load share one URL, so exportable() and importable() both return true for
        // such forms unless the table is excluded or the form is a view.
        String serviceBaseUrl = ApplicationController.instance.getServiceRegistry().backend +
                "/WebServices/Client/DataView.asmx";

        this.submitTo = serviceBaseUrl;
        this.loadFrom = serviceBaseUrl;

        // Only "point", "line", "polygon" and "no_geom" are recognised; "line" maps to polyline.
        // Any other value, for example "multipoint", falls back to none with an error log, and the
        // form then has no geometry.
        if (shape.equals("point")) {
            this.shape = Form.Shape.point;
        } else if (shape.equals("line")) {
            this.shape = Form.Shape.polyline;
        } else if (shape.equals("polygon")) {
            this.shape = Form.Shape.polygon;
        } else if (shape.equals("no_geom")) {
            this.shape = Form.Shape.none;
        } else {
            this.shape = Shape.none;
            Log.e(TAG, "Spatial data type " + shape + " is not supported => set to no geometry");
        }

        this.fields = new ArrayList<>();
        for (Column column : columns) {
            // System columns are dropped unless they are external foreign keys, are named "id" or
            // "uuid", or have the title "date_created". That last test uses getName(), the display
            // name, rather than the column name.
            if (column.isIs_system()) {
                if (column.getFieldType() == Field.FieldType.foreign_key_external ||
                        column.getColumn_name().equals("id") ||
                        column.getColumn_name().equals("uuid")) {
                    Field field = new Field();
                    field.setTitle(column.getName());
                    field.setName(column.getColumn_name());

                    field.setFieldType(column.getFieldType());
                    field.setInputType(column.getInputType());
                    field.setDefaultValue(column.getDefault_value());

                    // id and uuid are kept for local use only; external foreign keys stay
                    // exportable so the parent reference reaches the server.
                    if (column.getFieldType() != Field.FieldType.foreign_key_external) {
                        field.setExport(false);
                    }
                    field.commit();
                    this.fields.add(field);

                    // Each external key gets a foreign_key_local twin right after it. The twin's
                    // name replaces every "fk" in the column name, so "fk_road" becomes
                    // "fklocal_road". getFklocalFieldForParentTable relies on this same naming
                    // rule.
                    if (column.getFieldType() == Field.FieldType.foreign_key_external) {
                        this.externalForeignKeyFields.add(field);
                        // Create local counterparts
                        Field fklocal = new Field();
                        fklocal.setTitle(column.getName());
                        fklocal.setName(column.getColumn_name().replace("fk", "fklocal"));
                        fklocal.setFieldType(Field.FieldType.foreign_key_local);
                        fklocal.setInputType(column.getInputType());
                        fklocal.setExport(false); // The fklocal_ columns are never exported
                        fklocal.commit();
                        this.fields.add(fklocal);
                        this.localForeignKeyFields.add(fklocal); // Add the local field
                    }

                } else if (column.getName().equals("date_created")) {
                    Field field = new Field();
                    field.setTitle(column.getName());
                    field.setName(column.getColumn_name());
                    field.setFieldType(Field.FieldType.data);
                    field.setInputType(column.getInputType());
                    field.setExport(false);
                    field.commit();
                    this.fields.add(field);
                }
            } else {
                Field field = new Field();
                field.setTitle(column.getName());
                field.setName(column.getColumn_name());
                // Called before the field is added, so any separator for a group header on this
                // column lands directly above the field in list order.
                checkFieldGroups(fieldGroups, column.getColumn_name());
                field.setFieldType(column.getFieldType());
                field.setInputType(column.getInputType());
                field.setDescription(column.getDescription());
                field.setDefaultValue(column.getDefault_value());
                // Decimal columns get a fixed two decimal digits; other numeric columns keep the
                // Field default.
                if (column.isDecimal()) {
                    field.setDecimalDigits(2);
                }

                // Date columns ignore the column range. The two user date columns are forced to
                // plain date input and tagged "registered" or "updated", which is what lets commit
                // find them through isRegisteredDate and isUpdatedDate.
                if (field.getInputType() == Field.InputType.date || field.getInputType() == Field.InputType.date_edit) {
                    if (field.getName().equals("user_create_date")) {
                        field.setInputType(Field.InputType.date);
                        field.setOptions("registered");
                    } else if (field.getName().equals("user_modify_date")) {
                        field.setInputType(Field.InputType.date);
                        field.setOptions("updated");
                    }
                } else {
                    field.setOptions(column.getRange());
                }

                String codelistName = column.getCodelist();
                if (codelistName != null) {
                    field.setCodelistName(codelistName);
                }

                field.setDependency(column.getDependency());
                // For all six list input types the comma-separated dictionary becomes
                // pipe-separated, for example "red,green,blue" becomes "red|green|blue". A null
                // dictionary is only logged, and the field is added with no elements.
                if (field.getInputType() == Field.InputType.list ||
                        field.getInputType() == Field.InputType.list_text ||
                        field.getInputType() == Field.InputType.editable_list ||
                        field.getInputType() == Field.InputType.list_numeric ||
                        field.getInputType() == Field.InputType.multiselect_list_text ||
                        field.getInputType() == Field.InputType.multiselect_list) {

                    String raw_dictionary = column.getRaw_dictionary();
                    if (raw_dictionary != null) {
                        field.setElements(raw_dictionary.replace(',', '|'));
                    } else {
                        Log.e(TAG, "Dictionary is null for form " + this.getTableName() + " and field " + field.getName());
                    }

                } else if (field.getInputType() == Field.InputType.date || field.getInputType() == Field.InputType.date_edit) {

                    if (field.getName().equals("user_create_date")) {
                        field.setInputType(Field.InputType.date);
                        field.setOptions("registered");
                    } else if (field.getName().equals("user_modify_date")) {
                        field.setInputType(Field.InputType.date);
                        field.setOptions("updated");
                    }
                }
                field.setRequired(column.isRequired());
                // Occurrence depends on three visibility flags. Shown in the editor: dataview show
                // gives dialog_short, info show or dataview show_hidden gives dialog_full,
                // otherwise registration_only. Not shown in the editor, the same tests give the
                // _only variants, and a column hidden everywhere becomes a data field that the
                // user never sees.
                if (column.getVisible_editor() == Column.VisibilityType.show) {
                    if (column.getVisible_dataview() == Column.VisibilityType.show) {
                        field.setOccurence(Field.Occurence.dialog_short);
                    } else if (column.getVisible_info() == Column.VisibilityType.show || column.getVisible_dataview() == Column.VisibilityType.show_hidden) {
                        field.setOccurence(Field.Occurence.dialog_full);
                    } else {
                        field.setOccurence(Field.Occurence.registration_only);
                    }
                } else {
                    if (column.getVisible_dataview() == Column.VisibilityType.show) {
                        field.setOccurence(Field.Occurence.dialog_short_only);
                    } else if (column.getVisible_info() == Column.VisibilityType.show || column.getVisible_dataview() == Column.VisibilityType.show_hidden) {
                        field.setOccurence(Field.Occurence.dialog_full_only);
                    } else {
                        field.setFieldType(Field.FieldType.data); // Only contains data - not visible to user
                    }
                }
                field.commit();
                this.fields.add(field);
            }
        }
        // Builds the lookup maps from the finished field list; getField and the title methods
        // depend on it.
        commit();
    }

    /**
     * Adds one non-exported separator field for each group header whose columnName equals colName.
     * The 1-based index counts all headers in list order, so a match on the third header is named
     * "Separator3". Two headers naming the same column give two separators.
     */
    private void checkFieldGroups(ArrayList<FieldGroupHeader> fieldGroups, String colName) {
        int index = 0;
        for (FieldGroupHeader group : fieldGroups) {
            index++;
            if (group.columnName.equals(colName)) {
                Field titleField = new Field();
                titleField.setFieldType(Field.FieldType.separator);
                titleField.setName("Separator" + index);
                titleField.setInputType(Field.InputType.text);
                titleField.setTitle(group.title);
                titleField.setDescription(group.description);
                titleField.setExport(false);
                this.fields.add(titleField);
            }
        }
    }

    public void addChildTheme(ChildTheme theme) {
        this.childThemes.add(theme);
    }

    /**
     * Only registers the field in the foreign-key lists and appends it to the list. The form's
     * maps are not rebuilt until Form.commit() is called, so getField will not find the new field
     * before then.
     */
    public void addField(Field f) {
        if (this.fields == null) {
            this.fields = new ArrayList<>();
        }

        if (f.getFieldType() == Field.FieldType.foreign_key_external) {
            externalForeignKeyFields.add(f);
        } else if (f.getFieldType() == Field.FieldType.foreign_key_local) {
            localForeignKeyFields.add(f);
        }

        this.fields.add(f);
        f.commit();
    }

    /**
     * titleFields is null until the first commit, and a field already in the list is not added
     * twice.
     */
    public void addTitleField(Field f) {
        if (!titleFields.contains(f)) {
            titleFields.add(f);
        }
    }

    /**
     * Resets edit state so the same definition can take a new record. Field values are cleared,
     * the id and shape id go back to -1, and drawingCode goes back to the last committed value.
     * Location, objectId, externalId and the reported flag are left as they are.
     */
    public void clearContent() {
        focusedFieldPosition = -1;
        imageCaptureFieldPosition = -1;
        focusedFieldCursorPosition = -1;
        drawingCode = commitedDrawingCode;
        changedByUser = false;
        rowEditable = true;
        lineColor = -1;
        lineStyle = null;
        shapeId = -1;
        id = -1;

        for (Field field : fields) {
            field.clear();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone copies every field reference, so at first the clone would share the field
        // list and maps with this form.
        Form cloned = (Form) super.clone();

        // Each Field is cloned into a new list, and commit() then rebuilds the maps from that
        // list. Without this commit, getField on the clone would return the original form's Field
        // objects.
        ArrayList<Field> clonedFieldArrayList = new ArrayList<>(fields.size());
        for (Field f : fields) {
            clonedFieldArrayList.add((Field) f.clone());
        }
        cloned.fields = clonedFieldArrayList;
        cloned.commit();

        return cloned;
    }

    /**
     * Must run after any change to the field list. It also fixes the current drawingCode as the
     * value that clearContent will restore.
     */
    public void commit() {
        // This method collects information from the fields and stores it in the maps and lists of the form
        this.commitedDrawingCode = this.drawingCode;

        try {
            // Starts with every InputType value. Each gui field removes its own type, so only
            // unused types remain. Because each enum value appears once, a second gui field of the
            // same type removes nothing.
            Vector<Field.InputType> uniqueInputTypes = new Vector<>();// Make a temporary vector - this is used to count
            // the different input types which are used by the gui fields of the form
            Collections.addAll(uniqueInputTypes, Field.InputType.values());// Copy all values from InputType enum to the temporary uniqueInputTypes vector

            // Split fieldsArrayList to three maps, one for gui fields, one for data fields and one for group fields : only data fields contain real data values
            this.dataFieldsMap = new LinkedHashMap<>();
            this.guiFieldsMap = new LinkedHashMap<>();
            this.groupMap = new LinkedHashMap<>();
            this.valueFields = new ArrayList<>();
            this.imageFields = new ArrayList<>();
            this.titleFields = new ArrayList<>();

            // Maps are filled while the loop runs, so the dependency lookup below can only find
            // controllers that come earlier in the field list. A later controller is logged as
            // missing.
            for (Field field : fields) {
                // Check if some of the built-in spatial columns are present
                if (field.getName().contains(WKT_HEIGHT) && this.geometryDimensions == 2) {
                    this.geometryDimensions = 3;
                } else if (field.getName().contains(WKT_TIMESTAMP)) {
                    this.geometryDimensions = 4;
                }

                if (field.getInputType() == Field.InputType.acl) {
                    this.aclField = field;
                }

                // Groups are created on first sight of their name and keep that order, because
                // groupMap is a LinkedHashMap.
                if (field.getGroup() != null) {
                    FieldGroup group = groupMap.get(field.getGroup());
                    if (group == null) {
                        group = new FieldGroup(field.getGroup());
                        groupMap.put(field.getGroup(), group);
                    }
                    group.addField(field);
                }

                if (field.isGeometryText()) {
                    this.geometryTextField = field;
                }

                if (field.isDialogTitle()) {
                    titleFields.add(field); // If fields have the titleField property, then only these fields will be included in the dialog title.
                }

                if (field.getInputType() == Field.InputType.image) {
                    imageFields.add(field);
                }

                // Separate gui + data fields and add each of them appropriately
                if (field.getFieldType() == Field.FieldType.data || field.getFieldType() == Field.FieldType.foreign_key_external || field.getFieldType() == Field.FieldType.foreign_key_local) {
                    dataFieldsMap.put(field.getName(), field);
                    valueFields.add(field);

                } else if (field.getFieldType() == Field.FieldType.gui) {
                    if (field.getInputType() == Field.InputType.url) {
                        hasUrl = true;
                    }
                    guiFieldsMap.put(field.getName(), field);
                    valueFields.add(field);

                } else {
                    guiFieldsMap.put(field.getName(), field);
                }

                // Only date and date_edit fields can become the registered or updated date field.
                // When several match, the last one in list order wins.
                if (field.getInputType() == Field.InputType.date || field.getInputType() == Field.InputType.date_edit) {
                    if (field.isRegisteredDate()) {
                        this.registeredDateField = field;
                    } else if (field.isUpdatedDate()) {
                        this.updatedDateField = field;
                    }
                }

                // Check if this field contains the drawing code => update the drawingCodeCodelist
                if (field.isDrawingCode()) {
                    this.drawingCodeCodelist = field.getCodelist();
                }

                // The 'gui' fields can signal which input types are currently being used for this form version:
                if (field.getFieldType() == Field.FieldType.gui) {
                    uniqueInputTypes.remove(field.getInputType()); // Remove input types that correspond to a gui control of this form

                    // Mark the fields that other fields depend on as dependency controllers
                    HashMap<String, ArrayList<String>> dependencies = field.getDependencies();
                    if (dependencies != null && dependencies.size() > 0) {
                        Iterator<String> it = dependencies.keySet().iterator();
                        String controllerFieldName;
                        Field controllerField;
                        while (it.hasNext()) {
                            controllerFieldName = it.next();
                            controllerField = guiFieldsMap.get(controllerFieldName);
                            if (controllerField == null) {
                                controllerField = dataFieldsMap.get(controllerFieldName);
                            }
                            if (controllerField == null) {
                                Log.e(TAG, "Could not find field " + controllerFieldName);
                            } else {
                                controllerField.setDependencyController(true);
                            }
                        }
                    }
                }
            }
            uniqueInputTypes.trimToSize();

            // Total enum size minus the unused types left over equals the number of distinct types
            // used. For example, gui fields of type text, text and date give 2.
            this.numFieldTypes = Field.InputType.values().length - uniqueInputTypes.size();
        } catch (Exception e) {
            Log.e(TAG, "Exception while comitting form " + getName(), e);
        }
    }

    /**
     * Checks run in order. An excluded table returns false, a view over another table returns
     * false, the "Media" table returns true, and otherwise the result is true when either submit
     * URL is non-empty.
     */
    public boolean exportable() {
        ArrayList<String> excludedTables = ApplicationController.instance.getServiceRegistry().dataRegistry.getExcludedTables();

        if (null != excludedTables && excludedTables.contains(this.tableName))
            return false;

        if (this.viewForTable != null) {
            return false; // This form is only read-only
        }

        if (this.tableName.equals("Media")) {
            return true; // If this form is for media, just return true
        }

        if (!this.submitTo.equals("") || !this.submitToSecondary.equals("")) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first field in list order whose isCategory() is true, or null when there is
     * none.
     */
    public Field getCategoryField() {
        for (Field field : fields) {
            if (field.isCategory()) {
                return field;
            }
        }
        return null;
    }

    /**
     * Linear search by theme uuid; returns null when no child matches.
     */
    public ChildTheme getChildTheme(String theme_uuid) {
        for (ChildTheme theme : this.childThemes) {
            if (theme.getTheme_uuid().equals(theme_uuid)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Finds only data and foreign-key fields, and throws if commit has not yet created the map.
     */
    public Field getDataField(String fieldName) {
        return dataFieldsMap.get(fieldName);
    }

    // This function returns the title of the dialog which results when displaying a "short" description of this form,
    // using the values of the given record
    public String getDialogTitle(Record record) {

        // Media forms read the form's own "mime" data field, not the record, so that field must
        // exist. A mime type containing "image" or "video" selects the matching string resource,
        // and anything else, including null, selects the generic media string.
        if (this.tableName.equals("Media")) {

            String mime = this.dataFieldsMap.get("mime").getValueText();
            if (mime != null && mime.contains("image")) {
                return ApplicationController.instance.getString(R.string.image);
            } else if (mime != null && mime.contains("video")) {
                return ApplicationController.instance.getString(R.string.video);
            } else {
                return ApplicationController.instance.getString(R.string.media);
            }
        }

        // Theme forms with no title fields take the record value of the first gui text field that
        // is non-empty, unless the dialog-title flag is set. Otherwise they fall back to the name,
        // plus " L" and the id for stored rows, for example "Road L42".
        if (this.getThemeUuid() != null) {
            if (titleFields == null || titleFields.size() == 0) {
                if (!this.isDialogTitle()) {
                    for (Field field : this.fields) {
                        if (field.getFieldType() == Field.FieldType.gui) {
                            if (field.getInputType() == Field.InputType.text) {
                                String value = record.getString(field.getName());
                                if (value != null && value.length() > 0) {
                                    return value;
                                }
                            }
                        }
                    }
                }

                if (this.id > -1) {
                    return this.getName() + " L" + this.id;
                } else {
                    return this.getName();
                }
            }
        }

        // When the dialog-title flag is set, the title starts with the form name. Each title field
        // value is then appended in order, and text, numeric, list and date inputs are the only
        // types used.
        String title = "";
        if (this.isDialogTitle()) {
            title = this.name;
        }

        if (titleFields == null) {
            return title;
        }

        for (Field field : this.titleFields) {

            String value = record.getString(field.getName());

            Field.InputType inputType = field.getInputType();
            if (inputType == Field.InputType.text || inputType == Field.InputType.numeric) {
                if (value != null) {
                    if (title.length() == 0) {
                        title = value;
                    } else {
                        // When the title is still just the name, a colon goes in before the first
                        // value, so name "Road" and list title "Paved" give "Road: Paved".
                        if (this.isDialogTitle() && title.length() == this.name.length()) {
                            title += ":";
                        }
                        title = ListUtils.join(title, " ", value);
                    }
                }
            } else if (inputType == Field.InputType.list || inputType == Field.InputType.list_numeric || inputType == Field.InputType.list_text || inputType == Field.InputType.editable_list) {
                if (title.length() == 0) {
                    // List titles come from the field's current selection index, not from the
                    // record, so this variant shows the form's live list value.
                    title = field.listIndexToTitle(field.getValueListIndex());
                } else {
                    if (this.isDialogTitle() && title.length() == this.name.length()) {
                        title += ":";
                    }
                    try {
                        title += " " + field.listIndexToTitle(field.getValueListIndex());
                    } catch (NullPointerException e) {
                        Log.e(TAG, "Null pointer for field " + field.getName() + " for form " + getName() + " Value list index " + field.getValueListIndex());
                    }
                }
            } else if (inputType == Field.InputType.date || inputType == Field.InputType.date_edit) {
                if (value != null) {
                    // Date values must be epoch milliseconds as a decimal string. Any other text
                    // makes Long.valueOf throw, and that exception is not caught here.
                    Date d = new Date(Long.valueOf(value));
                    if (title.length() == 0) {
                        if (inputType == Field.InputType.date) {
                            title = dateFormat.format(d);
                        } else {
                            title = dateTimeFormat.format(d);
                        }
                    } else {
                        if (this.isDialogTitle() && title.length() == this.name.length()) {
                            title += ":";
                        }

                        if (inputType == Field.InputType.date) {
                            title = StringUtils.withSuffix(title, " ").append(dateFormat.format(d)).toString();
                        } else {
                            title = StringUtils.withSuffix(title, " ").append(dateTimeFormat.format(d)).toString();
                        }
                    }
                }
            }
        }
        return title;
    }

    // Same as getDialogTitle(Record), but uses the current values of the fields
    public String getDialogTitle() {

        if (this.tableName.equals("Media")) {

            String mime = this.dataFieldsMap.get("mime").getValueText();
            if (mime != null && mime.contains("image")) {
                return ApplicationController.instance.getString(R.string.image);
            } else if (mime != null && mime.contains("video")) {
                return ApplicationController.instance.getString(R.string.video);
            } else {
                return ApplicationController.instance.getString(R.string.media);
            }
        }

        if (this.getThemeUuid() != null) {
            if (titleFields == null || titleFields.size() == 0) {
                if (!this.isDialogTitle()) {
                    for (Field field : this.fields) {
                        if (field.getFieldType() == Field.FieldType.gui) {
                            if (field.getInputType() == Field.InputType.text) {
                                String value = field.getValueText();
                                if (value != null && value.length() > 0) {
                                    return field.getValueText();
                                }
                            }
                        }
                    }
                }

                if (this.id > -1) {
                    return this.getName() + " L" + this.id;
                } else {
                    return this.getName();
                }
            }
        }

        String title = "";
        if (this.isDialogTitle()) {
            title = this.name;
        }

        if (titleFields == null) {
            return title;
        }

        for (Field field : this.titleFields) {

            String value = field.getValueText();

            Field.InputType inputType = field.getInputType();
            if (inputType == Field.InputType.text || inputType == Field.InputType.numeric) {
                if (value != null) {
                    if (title.length() == 0) {
                        title = value;
                    } else {
                        if (this.isDialogTitle() && title.length() == this.name.length()) {
                            title += ":";
                        }
                        title = ListUtils.join(title, " ", value);
                    }
                }
            } else if (inputType == Field.InputType.list || inputType == Field.InputType.list_numeric || inputType == Field.InputType.list_text || inputType == Field.InputType.editable_list) {
                if (title.length() == 0) {
                    title = field.listIndexToTitle(field.getValueListIndex());
                } else {
                    if (this.isDialogTitle() && title.length() == this.name.length()) {
                        title += ":";
                    }
                    try {
                        title += " " + field.listIndexToTitle(field.getValueListIndex());
                    } catch (NullPointerException e) {
                        Log.e(TAG, "Null pointer for field " + field.getName() + " for form " + getName() + " Value list index " + field.getValueListIndex());
                    }
                }
            } else if (inputType == Field.InputType.date || inputType == Field.InputType.date_edit) {
                if (value != null) {
                    Date d = new Date(Long.valueOf(value));
                    if (title.length() == 0) {
                        if (inputType == Field.InputType.date) {
                            title = dateFormat.format(d);
                        } else {
                            title = dateTimeFormat.format(d);
                        }
                    } else {
                        if (this.isDialogTitle() && title.length() == this.name.length()) {
                            title += ":";
                        }

                        if (inputType == Field.InputType.date) {
                            title = StringUtils.withSuffix(title, " ").append(dateFormat.format(d)).toString();
                        } else {
                            title = StringUtils.withSuffix(title, " ").append(dateTimeFormat.format(d)).toString();
                        }
                    }
                }
            }
        }
        return title;
    }

    /**
     * Gui fields are searched first, so when a gui field and a data field share a name, the gui
     * field is returned.
     */
    public Field getField(String fieldName) {
        // Gets a field from the total collection of fields in this form
        Field f = guiFieldsMap.get(fieldName);
        if (f == null) {
            f = dataFieldsMap.get(fieldName);
        }
        return f;
    }

    /**
     * Returns the first external foreign key in list order; forms with several keys need
     * getExternalForeignKeyFields instead.
     */
    public Field getFkField() {
        for (Field field : fields) {
            if (field.getFieldType() == Field.FieldType.foreign_key_external) {
                return field;
            }
        }
        return null;
    }

    public Field getFklocalField() {
        for (Field field : fields) {
            if (field.getFieldType() == Field.FieldType.foreign_key_local) {
                return field;
            }
        }
        return null;
    }

    /**
     * Scans the registered keys in insertion order and uses the first whose parent table matches.
     * Its local twin name follows the constructor's rule ("fk_road" becomes "fklocal_road"), and
     * the result is null if no key is registered or the twin field is missing.
     */
    public Field getFklocalFieldForParentTable(String tableName) {
        LinkedHashMap<String, String> fkList = this.fkColumnToParentTable;
        if (null != fkList) {

            for (String foreignKey : fkList.keySet()) {

                String tableNameOfForeignKey = fkList.get(foreignKey);
                if ((null != tableNameOfForeignKey) && (tableNameOfForeignKey.equals(tableName))) {

                    String foreignKeyLocal = foreignKey.replace("fk", "fklocal");
                    Field fklocalField = this.getField(foreignKeyLocal);
                    return fklocalField;
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when no geometry text field was found by commit.
     */
    public String getGeometryText() {
        if (geometryTextField != null) {
            return geometryTextField.getValueText();
        } else {
            return "";
        }
    }

    public Field getGuiField(String fieldName) {
        return guiFieldsMap.get(fieldName);
    }

    public GeoPoint getLocation() {
        return geoPoint;
    }

    public String getParentTableForFkColumn(String fkColumn) {
        if ((null != this.fkColumnToParentTable) && (null != fkColumn)) {
            return this.fkColumnToParentTable.get(fkColumn);
        } else {
            return null;
        }
    }

    /**
     * Valid only after commit, because titleFields is null before the first commit.
     */
    public int getTitleFieldCount() {
        return this.titleFields.size();
    }

    /**
     * Uses the same order of checks as exportable(), but tests the two load URLs instead of the
     * submit URLs.
     */
    public boolean importable() {
        ArrayList<String> excludedTables = ApplicationController.instance.getServiceRegistry().dataRegistry.getExcludedTables();

        if (null != excludedTables && excludedTables.contains(this.tableName))
            return false;

        if (this.viewForTable != null) {
            return false; // This form is only read-only - no point in importing anything into it
        }

        if (this.tableName.equals("Media")) {
            return true; // If this form is for media, just return true
        }

        if (!this.loadFrom.equals("") || !this.loadFromSecondary.equals("")) {
            return true;
        }

        return false;
    }

    /**
     * True when at least one child theme is present.
     */
    public boolean isParent() {
        return childThemes.size() > 0;
    }

    /**
     * A table named "track_form" always counts as a track. Otherwise the form must be a polyline
     * with both "wkt_timestamps" and "wkt_heights" fields in the committed maps.
     */
    public boolean isTrackTheme() {
        Field timestampField = this.getField("wkt_timestamps");
        Field heightField = this.getField("wkt_heights");
        return this.tableName.equals("track_form") || (this.shape == Form.Shape.polyline && (timestampField != null) && (heightField != null));
    }

    /**
     * Creates the map on first use; registering the same column again replaces its parent table.
     */
    public void registerParent(String fkColumn, String tableName) {
        if (this.fkColumnToParentTable == null) {
            this.fkColumnToParentTable = new LinkedHashMap<>();
        }
        this.fkColumnToParentTable.put(fkColumn, tableName);
    }

    public void setLoadFrom(String loadFrom) {
        // Resolves a "resource:" prefix into a full URL before storing it, as all four endpoint
        // setters do.
        this.loadFrom = this.urlFromAttribute(loadFrom);
    }

    public void setLoadFromSecondary(String loadFromSecondary) {
        this.loadFromSecondary = this.urlFromAttribute(loadFromSecondary);
    }

    public void setLocation(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setName(String name) {
        this.name = MetadataUtility.handleTextAttribute(name);
    }

    public void setObjtype(String objtype) {
        this.objtype = objtype;
        // Derives the table name by removing spaces, slashes and hyphens, so "Road / Bridge-2"
        // becomes "RoadBridge2".
        this.tableName = objtype.replace(" ", "").replace("/", "").replace("-", "");
    }

    public void setSubmitTo(String submitTo) {
        this.submitTo = this.urlFromAttribute(submitTo);
    }

    public void setSubmitToSecondary(String submitToSecondary) {
        this.submitToSecondary = this.urlFromAttribute(submitToSecondary);
    }

    public void setTitle(String title) {
        this.title = MetadataUtility.handleTextAttribute(title);
    }

    private String urlFromAttribute(String loadFrom) {
        String absUrl;
        // The text between "resource:" and the first '/' is looked up as an Android string
        // resource, and the rest of the text is appended to it. For example,
        // "resource:base_url/Data.asmx" becomes the base_url string followed by "/Data.asmx". A
        // value with no '/' makes substring throw, and an unknown resource name makes getString
        // throw.
        if (loadFrom.contains("resource:")) { // Replace the resource name before the first '/' with the string resource of that name
            String resourceName = loadFrom.substring("resource:".length(), loadFrom.indexOf('/'));
            Resources resources = ApplicationController.instance.getResources();
            absUrl = StringUtils
                    .toBuilder(resources.getString(resources.getIdentifier(resourceName, "string", ApplicationController.instance.getPackageName())))
                    .append(loadFrom.substring(loadFrom.indexOf('/'))).toString();
        } else {
            absUrl = loadFrom;
        }
        return absUrl;
    }

    /********************************************************************************************
 *
 * Getters and setters
 *
 ********************************************************************************************/

    public int availableFromZoom() {
        // Zoom level from which the form is offered; the default is 4 unless setAvailableFromZoom
        // changes it.
        return availableFromZoom;
    }

    public List<ChildTheme> getChildThemes() {
        // Returns the live list, so changes made by callers affect isParent and getChildTheme.
        return childThemes;
    }

    public LinkedHashMap<String, Field> getDataFields() {
        // Returns the map that commit built; it is null before the first commit and replaced on
        // each commit.
        return dataFieldsMap;
    }

    public Integer getDrawingCode() {
        // Returns the working value, which may differ from the committed one until commit runs.
        return drawingCode;
    }

    public Codelist getDrawingCodeCodelist() {
        return drawingCodeCodelist;
    }// The codelist associated withe the drawing code

    public ArrayList<Field> getExternalForeignKeyFields() {
        return externalForeignKeyFields;
    }

    public String getExternalId() {
        return externalId;
    }

    public LinkedHashMap<String, FieldGroup> getFieldGroups() {
        return groupMap;
    }

    public ArrayList<Field> getFields() {
        // Returns the live list. Adding to it directly skips the foreign-key bookkeeping in
        // addField, and the maps do not see it until commit.
        return fields;
    }

    public int getFocusedFieldCursorPosition() {
        return focusedFieldCursorPosition;
    }

    public int getFocusedFieldPosition() {
        return focusedFieldPosition;
    }

    public int getGeometryDimensions() {
        return geometryDimensions;
    }

    public LinkedHashMap<String, Field> getGuiFields() {
        return guiFieldsMap;
    }

    public String getHelpFile() {
        return helpFile;
    }

    public long getId() {
        return id;
    }

    public int getImageCaptureFieldPosition() {
        return imageCaptureFieldPosition;
    }

    public ArrayList<Field> getImageFields() {
        // Contains the image-input fields in list order as of the last commit.
        return imageFields;
    }

    public int getLineColor() {
        return lineColor;
    }

    // Style for line that is drawn onscreen to represent shape
    public Field.LineStyle getLineStyle() {
        // Null means no style has been set, which is also the state clearContent restores.
        return lineStyle;
    }

    public String getLoadFrom() {
        return loadFrom;
    }

    public String getLoadFromSecondary() {
        return loadFromSecondary;
    }

    public ArrayList<Field> getLocalForeignKeyFields() {
        return localForeignKeyFields;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getNumFieldTypes() {
        // Meaningful only after commit has counted the input types used by gui fields.
        return numFieldTypes;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjtype() {
        return objtype;
    }

    public Field getRegisteredDateField() {
        return registeredDateField;
    }

    public int getRelativeZ() {
        return relativeZ;
    }

    public Shape getShape() {
        return shape;
    }

    public long getShapeId() {
        return shapeId;
    }

    public Integer getSourceEPSG() {
        return sourceEPSG;
    }

    public String getSubmitTo() {
        return submitTo;
    }

    public String getSubmitToSecondary() {
        return submitToSecondary;
    }

    public String getTableName() {
        return tableName;
    }

    public int getTaskGroup() {
        return taskGroup;
    }

    public String getThemeUuid() {
        return themeUuid;
    }

    public String getTitle() {
        // Falls back to the form name when no separate title was set.
        return this.title == null ? this.name : this.title;
    }

    public ArrayList<Field> getTitleFields() {
        // Holds the fields whose isDialogTitle() was true at the last commit, plus any added
        // through addTitleField since then.
        return titleFields;
    }

    public Field getUpdatedDateField() {
        return updatedDateField;
    }

    public ArrayList<Field> getValueFields() {
        // Holds the data, foreign-key and gui fields in list order; separators and other non-value
        // types are left out.
        return valueFields;
    }

    public int getVersion() {
        return version;
    }

    public String getViewForTable() {
        return viewForTable;
    }

    public boolean hasUrl() {
        return hasUrl;
    }

    public boolean isChangedByUser() {
        return changedByUser;
    }

    public boolean isDialogEditButton() {
        return dialogEditButton;
    }

    public boolean isDialogTitle() {
        return dialogTitle;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFileSupport() {
        return fileSupport;
    }

    public boolean isLocalDefinition() {
        return localDefinition;
    }

    public boolean isMediaDisabled() {
        return mediaDisabled;
    }

    public boolean isRegistration() {
        return registration;
    }

    public boolean isReported() {
        return isReported;
    }

    public boolean isRowEditable() {
        return rowEditable;
    }

    public void setAvailableFromZoom(int availableFromZoom) {
        this.availableFromZoom = availableFromZoom;
    }

    public void setChangedByUser(boolean changedByUser) {
        this.changedByUser = changedByUser;
    }

    public void setChildThemes(List<ChildTheme> childThemes) {
        // Stores the given list itself, so later addChildTheme calls change the caller's list.
        this.childThemes = childThemes;
    }

    public void setDialogEditButton(boolean dialogEditButton) {
        this.dialogEditButton = dialogEditButton;
    }

    public void setDialogTitle(boolean dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDrawingCode(Integer drawingCode) {
        // Stays pending until the next commit; calling clearContent before that discards it.
        this.drawingCode = drawingCode;
    }

    public void setDrawingCodeCodelist(Codelist drawingCodeCodelist) {
        this.drawingCodeCodelist = drawingCodeCodelist;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFileSupport(boolean fileSupport) {
        this.fileSupport = fileSupport;
    }

    public void setFocusedFieldPosition(int focusedFieldPosition, int focusedFieldCursorPosition) {
        // Field index and cursor offset are always set together, so a caller restoring focus gets
        // a matching pair.
        this.focusedFieldPosition = focusedFieldPosition;
        this.focusedFieldCursorPosition = focusedFieldCursorPosition;
    }

    public void setGeometryDimensions(int geometryDimensions) {
        // A later commit may still raise this value if wkt_height or wkt_timestamp columns are
        // present.
        this.geometryDimensions = geometryDimensions;
    }

    public void setHelpFile(String helpFile) {
        this.helpFile = helpFile;
    }

    public void setId(long id) {
        // Any value above -1 makes getDialogTitle add the " L<id>" suffix for theme forms.
        this.id = id;
    }

    public void setImageCaptureFieldPosition(int imageCaptureFieldPosition) {
        this.imageCaptureFieldPosition = imageCaptureFieldPosition;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineStyle(Field.LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setLocalDefinition(boolean localDefinition) {
        this.localDefinition = localDefinition;
    }

    public void setMediaDisabled(boolean mediaDisabled) {
        this.mediaDisabled = mediaDisabled;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setRegistration(boolean registration) {
        this.registration = registration;
    }

    public void setRelativeZ(int relativeZ) {
        this.relativeZ = relativeZ;
    }

    public void setReported(boolean isReported) {
        this.isReported = isReported;
    }

    public void setRowEditable(boolean rowEditable) {
        this.rowEditable = rowEditable;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setShapeId(long shapeId) {
        this.shapeId = shapeId;
    }

    public void setSourceEPSG(Integer sourceEPSG) {
        this.sourceEPSG = sourceEPSG;
    }

    public void setTableName(String tableName) {
        // Unlike setObjtype, this stores the name exactly as given. exportable, importable,
        // isTrackTheme and the title methods call equals on it, so it must not be null.
        this.tableName = tableName;
    }

    public void setTaskGroup(int taskGroup) {
        this.taskGroup = taskGroup;
    }

    public void setThemeUuid(String themeUuid) {
        this.themeUuid = themeUuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setViewForTable(String viewForTable) {
        // Any non-null value makes both exportable() and importable() return false unless the
        // table is excluded first.
        this.viewForTable = viewForTable;
    }
}
