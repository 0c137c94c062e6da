/*
 * Handles clicks for one row of DataRowAdapter, with the position and mode fixed when the listener
 * is created. Mode 0 reports a delete of that position to the adapter's handler. Any other mode
 * expects the clicked view to be a CheckBox: it stores the box's state on the CategoryItem at that
 * position, then reports the change.
 */
package app.list;

import android.view.View;
import android.widget.CheckBox;

import app.category.CategoryItem;

public final class MapRowClickListener implements View.OnClickListener {
    public final int mode;
    public final DataRowAdapter adapter;
    /**
     * Captured when the listener is created; if rows move before the click, it still points at the
     * old position.
     */
    public final int position;

    public MapRowClickListener(DataRowAdapter current, int pos, int theMode) {
        mode = theMode;
        adapter = current;
        position = pos;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0:
                {
                    adapter.handler.onDeleteItem(position);
                }
                break;
            default:
                {
                    CategoryItem item = (CategoryItem)adapter.rows.get(position);
                    boolean b = ((CheckBox)v).isChecked();
                    item.checked = b;
                    b = ((CheckBox)v).isChecked();
                    adapter.handler.onItemCheckedChanged(position, b);
                }
                break;
        }
    }
}
