package actions;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.selection.AlertDialogBuilder;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.CultureHistoryListFragment;

/**
 * Menu listener of a list screen; kind picks the screen. kind 14: the toolbar menu of
 * CultureHistoryListFragment, where "delete all" asks first and then deletes the list's unsaved
 * items (bottomappbar.b_2 code 25). Every item id is reported as handled.
 */
public final class ActionCallback implements Toolbar.OnMenuItemClickListener {
    public final Object owner;
    public final int kind;

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (kind) {
            default: {
                CultureHistoryListFragment fragment = (CultureHistoryListFragment) owner;
                if (menuItem.getItemId() == R.id.action_delete_all) {
                    // Back and touching outside are disabled, so the user has to answer yes or no.
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
                    builder.content(R.string.delete_all_in_list_warning);
                    builder.cancelable = false;
                    builder.canceledOnTouchOutside = false;
                    builder.positiveText(R.string.yes);
                    builder.negativeText(R.string.no);
                    builder.onPositive = new com.google.android.material.bottomappbar.b_2(fragment);
                    builder.show();
                }
                return true;
            }
        }
    }
}
