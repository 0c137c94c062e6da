package app.dialog;

/**
 * The screen that opened a category dialog; the dialog reports a saved category to it (see
 * CategorySaveCallback).
 */
public interface CategoryDialogListener {
}
