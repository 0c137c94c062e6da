/*
 * Lists three form modes: NEW, EDIT and NEW_NAVIGATE.
 */
package app.dialog;

public enum FormMode {
    NEW,
    EDIT,
    NEW_NAVIGATE
}
