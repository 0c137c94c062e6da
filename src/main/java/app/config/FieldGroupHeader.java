package app.config;

/**
 * A group of form fields from a theme's "groupedFields" configuration: the group's title and
 * description are shown as a separator above the column the group starts at.
 */
public class FieldGroupHeader {

    public final String title;
    public final String description;
    // The column name of the group's first field.
    public final String columnName;

    public FieldGroupHeader(String title, String description, String columnName) {
        this.title = title;
        this.description = description;
        this.columnName = columnName;
    }
}
