package app.selection;

import android.view.View;

/**
 * Told of a click (or long click) on a dialog list row; answers whether it was handled.
 */
public interface ItemClickListener {

    boolean onItemSelected(View view, int position, boolean longClick);
}
