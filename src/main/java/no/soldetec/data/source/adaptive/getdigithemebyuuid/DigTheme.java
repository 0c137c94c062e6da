/*
 * Holds one theme definition bound by Jackson: identity, metadata, permissions, projection,
 * geometry type, columns, config entries and child themes. convertTypes must be given the
 * uuid-to-type map from GetDigiThemeContent.getColumnTypes before column field types or code lists
 * are read, because each Column derives its input type there. Editability comes from the
 * permissions object and media support from the config list.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DigTheme implements Cloneable {

    public enum SpatialDataType {
        point,
        line,
        polygon
    }

    private String theme_uuid;
    private int theme_id;
    private Metadata metadata;
    private boolean is_digi_theme;
    private Permissions permissions;
    private DataSourceProjection data_source_projection;
    private String spatial_data_type;
    private List<Column> columns;
    private Config config;
    /**
     * Stays null when the JSON has no child_themes, so callers get null rather than an empty list.
     */
    private List<ChildTheme> child_themes = null;
    private boolean editable;

    /**
     * Passes the same type map to every column; requires columns to be set.
     */
    public void convertTypes(HashMap<String,String> columnTypes) {
        for (Column column : getColumns()) {
            column.convertType(columnTypes);
        }
    }

    public List<ChildTheme> getChild_themes() {
        return child_themes;
    }

    public void setChild_themes(List<ChildTheme> child_themes) {
        this.child_themes = child_themes;
    }


    /**
     * True when the permissions grant write or project_write; permissions are read on each call,
     * so they must be set.
     */
    public boolean isEditable() {
        return getPermissions().isWrite() || getPermissions().isProject_write();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Only the first disable_media entry counts, and only the exact value True disables media;
     * true, TRUE, a missing entry, a null config or a null list all leave media enabled.
     */
    public boolean mediaDisabled() {
        if (this.config == null) return false;
        List<ConfigKeyValue> configs = this.config.getConfigs();
        if (configs == null) return false;
        for(ConfigKeyValue configKeyValue : configs) {
            if(configKeyValue.getKey().equals("disable_media")) {
                return configKeyValue.getValue().equals("True");
            }
        }
        return false;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Config getConfig() {
        return config;
    }

    public DataSourceProjection getData_source_projection() {
        return data_source_projection;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public String getSpatial_data_type() {
        return spatial_data_type;
    }

    public int getTheme_id() {
        return theme_id;
    }

    public String getTheme_uuid() {
        return theme_uuid;
    }


    public boolean isIs_digi_theme() {
        return is_digi_theme;
    }



    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setData_source_projection(DataSourceProjection data_source_projection) {
        this.data_source_projection = data_source_projection;
    }

    public void setIs_digi_theme(boolean is_digi_theme) {
        this.is_digi_theme = is_digi_theme;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public void setSpatial_data_type(String spatial_data_type) {
        this.spatial_data_type = spatial_data_type;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public void setTheme_uuid(String theme_uuid) {
        this.theme_uuid = theme_uuid;
    }

}
