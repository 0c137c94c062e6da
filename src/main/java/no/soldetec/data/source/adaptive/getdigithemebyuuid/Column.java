/*
 * Describes one theme column and turns its server metadata into form-field settings. convertType
 * must run first: it looks up data_type in the uuid-to-type map and sets inputType, isDecimal,
 * isForeignKey or isSeparator, which getFieldType and getCodelist then read. The other derived
 * getters scan the shared Config key-value list: decimalDigits and getRange read numeric bounds,
 * getCodelist reads dictionary settings, and getDependency parses a JSON dependency entry. None of
 * them write back into config.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;

import no.soldetec.data.model.metadata.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Column {

    public enum VisibilityType {
        show,
        show_hidden,
        hidden
    }

    private String name;
    private String description = "";
    private String column_name;
    private String default_value;
    private boolean required;
    private String data_type;
    /**
     * Each view defaults to show when the property is absent; getFieldType treats a column as data
     * only when none of the three is show.
     */
    private VisibilityType visible_editor = VisibilityType.show;
    private VisibilityType visible_info = VisibilityType.show;
    private VisibilityType visible_dataview = VisibilityType.show;
    private Config config;
    private String raw_dictionary;
    private boolean is_system;

    /**
     * inputType keeps its text default for separator columns and unsupported types, since
     * convertType sets no input type in those cases.
     */
    private boolean visible = true;
    private Field.InputType inputType = Field.InputType.text;
    private boolean isDecimal = false;
    private boolean isForeignKey = false;
    private boolean isSeparator = false;


    /**
     * Returns the first decimals entry that parses as an integer, skipping non-numeric ones; 0
     * when there is no config or no usable entry, which makes getRange leave bounds as written.
     */
    private int decimalDigits() {
        if (config == null) return 0;

        List<ConfigKeyValue> configs = config.getConfigs();

        for (ConfigKeyValue configKeyValue : configs) {
            if (configKeyValue.getKey().equals("decimals") && configKeyValue.getValue() != null) {
                try {
                    return Integer.parseInt(configKeyValue.getValue());
                } catch (Exception e) {
                    // not a number, keep looking
                }
            }
        }
        return 0;
    }

    /**
     * Maps the column's type, found by using data_type as key into columnTypes, onto an input
     * type. Some types also set flags: decimal, double and single mark isDecimal, foreign_key
     * marks isForeignKey, and separator only sets isSeparator. For uuid[] only the _acl column
     * gets the acl input, and a boolean column becomes check_required when required is true. An
     * unknown type is logged and leaves earlier settings unchanged.
     */
    public void convertType(HashMap<String,String> columnTypes) {
        String colType = columnTypes.get(getData_type());

        if (colType.equals("serial")) {
            setInputType(Field.InputType.text);
        } else if (colType.equals("integer")) {
            setInputType(Field.InputType.numeric);
        } else if (colType.equals("decimal") || colType.equals("double") || colType.equals("single")) {
            setInputType(Field.InputType.numeric);
            setDecimal(true);
        } else if (colType.equals("datetime") || colType.equals("time")) {
            setInputType(Field.InputType.date_edit);
        } else if (colType.equals("date")) {
            setInputType(Field.InputType.date);
        } else if (colType.equals("uuid")) {
            setInputType(Field.InputType.text);
        } else if (colType.equals("uuid[]")) {
            if (column_name.equals("_acl")) {
                setInputType(Field.InputType.acl);
            } else {
                setInputType(Field.InputType.text);
            }
        } else if (colType.equals("boolean")) {
            if (required) {
                setInputType(Field.InputType.check_required);
            } else {
                setInputType(Field.InputType.check);
            }
        } else if (colType.equals("text") || colType.equals("rich_text") || colType.equals("text_area")) {
            setInputType(Field.InputType.text);
        } else if (colType.equals("editable_list")) {
            setInputType(Field.InputType.editable_list);
        } else if (colType.equals("foreign_key")) {
            setInputType(Field.InputType.numeric);
            // The input stays numeric; this flag makes getFieldType report foreign_key_external
            // regardless of visibility.
            isForeignKey = true;
        } else if (colType.equals("media")) {
            setInputType(Field.InputType.image);
        } else if (colType.equals("list")) {
            setInputType(Field.InputType.list_text);
        } else if (colType.equals("multiselect_list")) {
            setInputType(Field.InputType.multiselect_list_text);
        } else if (colType.equals("dictionary")) {
            setInputType(Field.InputType.list);
        } else if (colType.equals("multiselect_dictionary")) {
            setInputType(Field.InputType.multiselect_list);
        } else if (colType.equals("separator")) {
            isSeparator = true;
        } else if (colType.equals("url")) {
            setInputType(Field.InputType.url);
        } else {
            Log.e("Column","Unsupported datatype " + colType + " for field " + column_name);
        }
    }

    /**
     * Builds a code list reference only for dictionary-backed inputs, list or multiselect_list.
     * Each dict_* key is read from config, and a repeated key keeps its last value. The result is
     * null unless data source, key column and value column are all present, for example source
     * roads, key id and value name give roads;id;name.
     */
    public String getCodelist() {
        String codelist = null;
        if (config != null && (inputType == Field.InputType.list || inputType == Field.InputType.multiselect_list)) {
            String keyColumn = null;
            String valueColumn = null;
            String geomColumn = null;
            String datasource = null;
            String zoomToGeom = null;
            String copyGeom = null;
            String visibleItems = null;

            List<ConfigKeyValue> configs = config.getConfigs();

            for (ConfigKeyValue configKeyValue : configs) {
                if (configKeyValue.getKey().equals("dict_key_column")) {
                    keyColumn = configKeyValue.getValue();
                } else if (configKeyValue.getKey().equals("dict_value_column")) {
                    valueColumn = configKeyValue.getValue();
                } else if (configKeyValue.getKey().equals("dict_data_source")) {
                    datasource = configKeyValue.getValue();
                } else if (configKeyValue.getKey().equals("dict_geom_column")) {
                    geomColumn = configKeyValue.getValue();
                } else if (configKeyValue.getKey().equals("dict_copy_geom")) {
                    copyGeom = configKeyValue.getValue();
                } else if (configKeyValue.getKey().equals("dict_zoom_to_geom")) {
                    zoomToGeom = configKeyValue.getValue();
                } else if (configKeyValue.getKey().equals("dict_visible_items")) {
                    visibleItems = configKeyValue.getValue();
                }

            }

            // format: data source;key column;value column
            if (keyColumn != null && valueColumn != null && datasource != null) {
                codelist = datasource + ";" + keyColumn + ";" + valueColumn;
            }
        }

        return codelist;
    }

    /**
     * Returns the first dependency entry that parses, as field name, colon and comma-joined
     * values: {"field":"status","value":["a","b"]} gives status:a,b, and an empty value array
     * gives just status. An entry with invalid JSON or a missing field is logged and the scan
     * moves on to the next entry; null when none succeeds or config is null.
     */
    public String getDependency() {
        // result format: field:value1,value2,...
        if (config != null) {
            List<ConfigKeyValue> configs = config.getConfigs();

            for (ConfigKeyValue configKeyValue : configs) {
                if (configKeyValue.getKey().equals("dependency")) {
                    StringBuilder depencyBuilder = new StringBuilder();
                    String json = configKeyValue.getValue();

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        depencyBuilder.append(jsonObject.getString("field"));
                        JSONArray filter = jsonObject.getJSONArray("value");

                        if (filter.length() > 0) {
                            depencyBuilder.append(":");
                        }

                        for (int i = 0; i < filter.length(); i++) {
                            depencyBuilder.append(filter.getString(i));
                            if (i < filter.length()-1) {
                                depencyBuilder.append(",");
                            }
                        }
                        return depencyBuilder.toString();
                    } catch (JSONException e) {
                        Log.e("Column", "Failed to parse dependency JSON: " + json, e);
                    }

                }
            }
        }


        return null;
    }

    /**
     * Picks the field category in precedence order: separator, foreign key and the acl input are
     * decided before visibility. Any other column is data when it is a system column, has visible
     * false, or shows in none of editor, info and data view (for example all three show_hidden);
     * otherwise it is gui. Relies on convertType having set the flags first.
     */
    public Field.FieldType getFieldType() {
        if (isSeparator) {
            return Field.FieldType.separator;
        }

        if (isForeignKey) {
            return Field.FieldType.foreign_key_external;
        }

        if (inputType == Field.InputType.acl) {
            return Field.FieldType.data;
        }

        if (this.isIs_system() || !isVisible() || !(visible_dataview == VisibilityType.show || visible_editor == VisibilityType.show || visible_info == VisibilityType.show)) {
            return Field.FieldType.data;
        }

        return Field.FieldType.gui;
    }

    /**
     * Builds a range from min_value and max_value entries: min alone gives 5, max alone gives
     * ..10, and both give 5..10 in either order, because a min seen after max is prepended to the
     * existing ..10. With decimals 2 each bound is reformatted first, so 5 becomes 5.00. Returns
     * an empty string when config is null or has neither key.
     */
    public String getRange() {
        String range = "";

        if (config != null) {
            int decimalDigits = decimalDigits();

            for (ConfigKeyValue configKeyValue : this.config.getConfigs()) {
                if (configKeyValue.getKey().equals("min_value")) {
                    String value = configKeyValue.getValue();

                    if (decimalDigits > 0) {
                        double dv = Double.parseDouble(value);
                        // String.format uses the default locale, which may write a comma as the
                        // decimal separator; the replace below turns it back into a dot.
                        value = String.format("%." + decimalDigits + "f", dv);
                    }
                    if (range.length() == 0) {
                        range += value.replace(",",".");
                    } else {
                        range = value.replace(",",".") + range;
                    }
                }
                if (configKeyValue.getKey().equals("max_value")) {
                    String value = configKeyValue.getValue();

                    if (decimalDigits > 0) {
                        double dv = Double.parseDouble(value);
                        value = String.format("%." + decimalDigits + "f", dv);
                    }
                    range += ".." + value.replace(",",".");
                }
            }

        }

        return range;
    }

    public String getColumn_name() {
        return column_name;
    }

    public Config getConfig() {
        return config;
    }

    public String getData_type() {
        return data_type;
    }

    public String getDefault_value() {
        return default_value;
    }

    public String getDescription() {
        return description;
    }

    public Field.InputType getInputType() {
        return inputType;
    }

    public String getName() {
        return name;
    }

    public String getRaw_dictionary() {
        return raw_dictionary;
    }

    public VisibilityType getVisible_dataview() {
        return visible_dataview;
    }

    public VisibilityType getVisible_editor() {
        return visible_editor;
    }

    public VisibilityType getVisible_info() {
        return visible_info;
    }

    public boolean isDecimal() {
        return isDecimal;
    }

    public boolean isIs_system() {
        return is_system;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public void setDecimal(boolean decimal) {
        isDecimal = decimal;
    }

    public void setDefault_value(String default_value) {
        this.default_value = default_value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInputType(Field.InputType inputType) {
        this.inputType = inputType;
    }

    public void setIs_system(boolean is_system) {
        this.is_system = is_system;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRaw_dictionary(String raw_dictionary) {
        this.raw_dictionary = raw_dictionary;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisible_dataview(VisibilityType visible_dataview) {
        this.visible_dataview = visible_dataview;
    }

    public void setVisible_editor(VisibilityType visible_editor) {
        this.visible_editor = visible_editor;
    }

    public void setVisible_info(VisibilityType visible_info) {
        this.visible_info = visible_info;
    }
}
