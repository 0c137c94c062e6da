/*
 * Callback that receives a chosen colour together with an int key and a hint.
 */
package app.dialog;

public interface ColorPickedListener {
    void onColorSelected(int key, int color, String hint);
}
