/*
 * Single-method listener that receives an item position and its text.
 */
package app.selection;

public interface SelectionTextListener {

    void onItemText(int position, CharSequence text);
}
