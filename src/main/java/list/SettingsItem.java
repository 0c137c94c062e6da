package list;

/**
 * One row of the settings list: its title, a description under it, and the entry type that
 * decides what a tap opens.
 */
public final class SettingsItem {
    public final String title;
    public final String description;
    public final int type;
    /** A line of extra information under the row, e.g. a count of files. */
    public String info;

    public SettingsItem(String title, String description, int type) {
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
