package ui.widget;

/**
 * The row a MultiSpinner reports its confirmed selection to (see app.dialog.DialogButtonListener,
 * which casts it back to the row).
 */
public interface MultiSpinnerListener {
}
