/*
 * Holds one row of a category list: the form it belongs to, its title, code, local item count and
 * check state, and an optional text id with its numeric value.
 */
package app.category;

import no.soldetec.data.model.metadata.Form;

/**
 * A single category item
 */
public final class CategoryItem {
    public final String idText;
    /**
     * The numeric value of idText. It stays 0 when idText is null or is not a whole number.
     */
    public long idValue;
    public Form form;
    public String title;
    public int code = 0;
    public int count = 0; // Number of items in this category in local database
    public int total = 0;
    public Boolean checked;
    public final boolean checkable;

    /**
     * Builds a row for the form itself: the title comes from the form, the code stays 0 and there
     * is no id text.
     */
    public CategoryItem(Form form, Boolean checked, boolean checkable) {
        this.form = form;
        this.title = form.getTitle();
        this.checked = checked;
        this.checkable = checkable;
        this.idText = null;
    }

    public CategoryItem(Form form, String title, int code, Boolean checked,
            boolean checkable, String idText) {
        this.form = form;
        this.title = title;
        this.code = code;
        this.checked = checked;
        this.checkable = checkable;
        this.idText = idText;
        if (idText != null) {
            try {
                this.idValue = Long.parseLong(idText);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
