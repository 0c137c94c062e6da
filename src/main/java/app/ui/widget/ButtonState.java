/*
 * Two-value state for a button: normal or pressed.
 */
package app.ui.widget;

public enum ButtonState {
    NORMAL,
    PRESSED;
}
