/*
 * Single-method callback that receives an AlertDialogWrapper and a DialogAction.
 */
package app.selection;

public interface SelectionCallback {
    void onSelectionChanged(AlertDialogWrapper alertDialogWrapper, DialogAction action);
}
