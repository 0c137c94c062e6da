/*
 * Holds the views of one culture-history row and the item last bound to it, and turns taps on the
 * row and choices from its popup menu into actions. Every action casts listener to
 * CultureHistoryListFragment, so the adapter must be given that fragment as its callbacks. The
 * directions, navigate and go-to actions first show the item on the map. Then they call
 * MapActivity directly when the fragment is hosted there, or otherwise post a FormEvent carrying
 * the shape id.
 */
package app.list;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import app.callback2.CultureHistoryItem;
import app.category.CultureHistoryDeleteAction;
import app.category.FormEvent;
import app.selection.AlertDialogBuilder;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.CultureHistoryListFragment;

public final class CultureItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Replaced on every bind, and the actions read it at click time, so they act on whatever item
     * the row shows at that moment.
     */
    public CultureHistoryItem item;
    public CultureListCallbacks listener;
    public TextView titleTV;
    public TextView subtitleTV;
    public TextView sourceTV;
    public TextView ownDistanceTV;
    public TextView centerDistanceTV;
    public ImageView centerBearingIV;
    public ImageView ownBearingIV;
    public ImageView favoriteButton;
    public ImageView thumbnailIV;
    public String byLabel;
    public String femaleLabel;
    public String maleLabel;
    public String occupantsLabel;
    /**
     * Copied from the adapter's cacheDir, so it is null when that folder was never set up.
     */
    public File thumbsDir;

    public CultureItemViewHolder(View v) {
        super(v);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        CultureHistoryListFragment fragment;
        if (item.getItemId() == R.id.action_directions) {
            CultureHistoryItem updatedItem = this.item;
            fragment = (CultureHistoryListFragment) this.listener;
            fragment.showOnMap(updatedItem);
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity()).showDirections(updatedItem.shapeId);
            } else {
                // The first FormEvent argument tells the actions apart: 1 for directions, 2 for
                // navigate, 3 for go-to.
                FormEvent formEvent = new FormEvent(1, updatedItem.shapeId);
                ApplicationController.Companion.postEvent(formEvent);
            }
        } else if (item.getItemId() == R.id.action_open_details) {
            CultureHistoryItem updatedItem = this.item;
            fragment = (CultureHistoryListFragment) this.listener;
            fragment.openItem(updatedItem);
        } else if (item.getItemId() == R.id.action_navigate) {
            CultureHistoryItem updatedItem = this.item;
            fragment = (CultureHistoryListFragment) this.listener;
            fragment.showOnMap(updatedItem);
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity()).navigateTo(updatedItem.shapeId);
            } else {
                FormEvent formEvent = new FormEvent(2, updatedItem.shapeId);
                ApplicationController.Companion.postEvent(formEvent);
            }
        } else if (item.getItemId() == R.id.action_delete) {
            CultureHistoryItem updatedItem = this.item;
            fragment = (CultureHistoryListFragment) this.listener;
            // The dialog can't be dismissed by back or by an outside tap; deletion runs only
            // through CultureHistoryDeleteAction on the positive button.
            AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
            dialog.content(R.string.do_you_want_to_delete_selected_object);
            dialog.cancelable = false;
            dialog.canceledOnTouchOutside = false;
            dialog.positiveText(R.string.yes);
            dialog.negativeText(R.string.no);
            dialog.onPositiveCallback = new CultureHistoryDeleteAction(fragment, updatedItem);
            dialog.show();
        } else if (item.getItemId() == R.id.action_go_to) {
            CultureHistoryItem updatedItem = this.item;
            fragment = (CultureHistoryListFragment) this.listener;
            fragment.showOnMap(updatedItem);
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity()).showOnMap(fragment.tableName, Form.Shape.point, updatedItem.shapeId, true, true, false);
            } else {
                FormEvent formEvent = new FormEvent(3, fragment.tableName, Form.Shape.point, updatedItem.shapeId);
                ApplicationController.Companion.postEvent(formEvent);
            }
        }
        return true;
    }

    @Override
    public final void onClick(View view) {
        CultureHistoryListFragment f;
        // Only clicks on the row's root view open the item; the adapter registers this holder only
        // on that root.
        if (view == this.itemView) {
            f = (CultureHistoryListFragment) this.listener;
            f.openItem(this.item);
        }
    }
}
