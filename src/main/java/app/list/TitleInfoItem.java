/*
 * An InfoItem holding a title and a description, both final and set only by the constructor.
 */
package app.list;

public final class TitleInfoItem extends InfoItem {
    public final String title;
    public final String description;


    public TitleInfoItem(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
