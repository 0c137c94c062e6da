/*
 * Holds one row of values for a form, keyed by field name, and converts it to and from JSON.
 * Values are untyped objects: the typed getters return null when the stored object is of another
 * class, and the JSON constructor picks each value's class from the field's input type. toJson
 * writes fields back in form order, turning dates into ISO text the JSON constructor can parse
 * again. Schema, shape and external ids and the editable and reported flags are kept alongside the
 * values.
 */
package no.soldetec.data.model.metadata;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.convert.ConverterManager;
import org.joda.time.convert.InstantConverter;
import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single row of field values belonging to a form
 */
public final class Record {
    private final Form form;
    /**
     * Keyed by field name; the LinkedHashMap keeps insertion order, which the form constructor
     * sets to field order.
     */
    private Map<String, Object> values;
    private String externalId;
    private Long schemaId;
    private Long shapeId;
    private boolean rowEditable;
    private boolean isReported;
    /**
     * Set only by the map constructor or setTableName; the other constructors leave it null.
     */
    private String tableName;

    /**
     * Creates a Record, with column names found from passed fields
     */
    public Record(Form form) {
        this.form = form;
        this.values = new LinkedHashMap<>();
        // New rows start editable and unreported, with every form field present as a key mapped to
        // null.
        this.rowEditable = true;
        for (Field f : form.getFields()) this.values.put(f.getName(), null);
    }

    public final Object getAny(String key) {
        return values.get(key);
    }

    /**
     * Each typed getter returns null for a missing or null value and also for a value of another
     * class. For example, a numeric field read from JSON with no decimal digits holds a Long, so
     * getInt on it returns null.
     */
    public final Boolean getBoolean(String key) {
        Object a = values.get(key);
        return a instanceof Boolean ? (Boolean) a : null;
    }

    public final Date getDate(String key) {
        Object a = values.get(key);
        return a instanceof Date ? (Date) a : null;
    }

    public final Double getDouble(String key) {
        Object a = values.get(key);
        return a instanceof Double ? (Double) a : null;
    }

    public final Integer getInt(String key) {
        Object a = values.get(key);
        return a instanceof Integer ? (Integer) a : null;
    }

    public final Long getLong(String key) {
        Object a = values.get(key);
        return a instanceof Long ? (Long) a : null;
    }

    public final String getString(String key) {
        Object a = values.get(key);
        return a instanceof String ? (String) a : null;
    }

    /**
     * False for a field that is seeded but still null, so this tells a filled value from an empty
     * slot.
     */
    public final boolean hasValue(String key) {
        return values.containsKey(key) && values.get(key) != null;
    }

    public final void put(String key, Object value) {
        values.put(key, value);
    }


    /**
     * Emits only the form's fields, in field order, so extra keys in values are dropped. Date
     * fields are written as ISO 8601 text (ISODateTimeFormat.dateTime()), the counterpart of the
     * parser used by the JSON constructor. org.json removes a key put with null, so null fields are absent from
     * the output.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : form.getFields()) {
          Object value = values.get(field.getName());
          if (value == null) {
            value = null;
          } else if (field.getInputType() == Field.InputType.date || field.getInputType() == Field.InputType.date_edit){
              value=values.get(field.getName());
              //Converting date values to formatted date-time text
            MutableDateTime dateTime = new MutableDateTime();
            // Joda picks a converter for the stored object's class; its chronology, or ISO when it
            // gives none, sets how the instant is printed, as yyyy-MM-dd'T'HH:mm:ss.SSSZZ.
            InstantConverter converter = ConverterManager.getInstance().getInstantConverter(value);
            Chronology chronology = converter.getChronology(value, (DateTimeZone) null);
            if (chronology == null) {
              chronology = ISOChronology.getInstance();
            }
            dateTime.setChronology(chronology);
            dateTime.setMillis(converter.getInstantMillis(value, null));
            value = ISODateTimeFormat.dateTime().print(dateTime);
            }else {
            value = values.get(field.getName());
          }
          json.put(field.getName(), value);
        }
        return json;
      }

    public Record(Form registrationForm, Map<String, ? extends Object> rowData, Long schemaId, Long shapeId, String externalId) {
        this(registrationForm);

        this.tableName = registrationForm.getTableName();

        // Replaces the null-seeded map with a copy of rowData, so keys come only from rowData and
        // form fields missing from it are absent rather than null; later changes to rowData do not
        // reach the record.
        values = new LinkedHashMap<>(rowData);
        this.schemaId = schemaId;
        this.shapeId = shapeId;
        this.externalId = externalId;
    }

    /**
     * Creates a Record
     *
     * @param form forms matching entry
     * @param json JSON object representing an Entry
     */
    public Record(Form form, JSONObject json) throws JSONException {
        this(form);
        for (Field field : form.getFields()) {
            Object value;
            // A field whose key is missing from json, or whose input type is null, gets null; the
            // org.json getters throw JSONException when a present value cannot be converted.
            if (json.has(field.getName()) && field.getInputType() != null) {
                switch (field.getInputType()) {
                    case text:
                    case url:
                        value = json.getString(field.getName());
                        break;
                    case phone:
                        value = json.getInt(field.getName());
                        break;
                    case check_required:
                    case check:
                        value = json.getBoolean(field.getName());
                        break;
                    case date:
                    case date_edit:
                        // Dates must be in the format ISODateTimeFormat.dateTimeParser() accepts,
                        // which pairs with the printer in toJson.
                        DateTime dateValue = ISODateTimeFormat.dateTimeParser().parseDateTime(json.getString(field.getName()));
                        value=new Date(dateValue.getMillis());
                        break;
                    case image:
                        value = json.getString(field.getName());
                        break;
                    case list:
                        value = json.getInt(field.getName());
                        break;
                    case list_numeric:
                    case numeric:
                        // Numeric fields with decimal digits become Double, others Long; for
                        // example a value of 3 is stored as 3.0 with two decimal digits and as 3L
                        // with none.
                        value = field.getDecimalDigits() > 0 ? (Object) json.getDouble(field.getName()) : json.getLong(field.getName());
                        break;
                    case editable_list:
                    case list_text:
                        String otherField = field.getOtherField();
                        // With a non-empty otherField the value is read as an int code, otherwise
                        // as text.
                        value = otherField != null && !otherField.equals("") ? json.getInt(field.getName()) : json.getString(field.getName());
                        break;
                    case multiselect_list_text:
                        value = json.getString(field.getName());
                        break;
                    default:
                        value = null;
                }
            } else {
                value = null;
            }
            values.put(field.getName(), value);
        }
    }

    public final String getExternalId() {
        return this.externalId;
    }

    public final Form getForm() {
        return this.form;
    }

    public final Long getSchemaId() {
        return this.schemaId;
    }

    public final Long getShapeId() {
        return this.shapeId;
    }

    public final String getTableName() {
        return tableName;
    }

    /**
     * Returns the live map, so changes made through it alter this record.
     */
    public final Map<String, Object> getValues() {
        return this.values;
    }

    public final boolean isReported() {
        return this.isReported;
    }

    public final boolean isRowEditable() {
        return this.rowEditable;
    }

    public final void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public final void setReported(boolean isReported) {
        this.isReported = isReported;
    }

    public final void setRowEditable(boolean rowEditable) {
        this.rowEditable = rowEditable;
    }

    public final void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    public final void setShapeId(Long shapeId) {
        this.shapeId = shapeId;
    }

    public final void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Keeps the passed map itself, so the record and the caller then share it.
     */
    public final void setValues(Map<String, Object> values) {
        this.values = values;
    }
}
