/*
 * Row holder for one visited check-in that turns row taps and popup menu choices into actions on
 * the hosting fragment. Opening details goes to the fragment; navigate, go-to and zoom-to-route
 * either call MapActivity directly when the fragment sits in one, or put the shape id and related
 * extras into the fragment's resultIntent, set a result code and finish the activity so the caller
 * can act on it. Delete only shows a confirmation dialog whose positive action gets a
 * CallbackDispatcher with the fragment and the item.
 */
package app.garvetor;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import app.callback2.CallbackDispatcher;
import app.selection.AlertDialogBuilder;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import bratevel.GarveTorVisitedFragment;
import tours.TrailMedia;

/**
 * Row for one visited check-in. Every handler casts listener to GarveTorVisitedFragment, so only
 * that fragment may be passed in as the listener.
 */
public final class VisitedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final VisitedListCallbacks listener;
    /**
     * Assigned by VisitedAdapter on each bind; every handler reads it, so it must be set before
     * the first click.
     */
    public TrailMedia item;
    public final TextView titleText;
    public final TextView checkedInDateText;
    public final TextView pointsText;
    public final ImageView photoImage;
    public final ImageView loadingImage;
    public final ImageView backgroundImage;
    public final ImageView menuButton;

    public VisitedViewHolder(View view, VisitedListCallbacks listener) {
        super(view);
        this.listener = listener;
        photoImage = view.findViewById(R.id.photoImageView);
        loadingImage = view.findViewById(R.id.loadingImageView);
        backgroundImage = view.findViewById(R.id.backgroundImageView);
        titleText = view.findViewById(R.id.titleTV);
        checkedInDateText = view.findViewById(R.id.checkedInDateTV);
        pointsText = view.findViewById(R.id.pointsTV);
        menuButton = view.findViewById(R.id.menuButton);
        // Only the row view gets this listener; the menu button's listener is set by the adapter
        // on each bind.
        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only taps on the row itself open details.
        if (v == itemView) {
            ((GarveTorVisitedFragment) listener).openDetails(item);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_open_details) {
            ((GarveTorVisitedFragment) listener).openDetails(item);
        }
        else if (menuItem.getItemId() == R.id.action_navigate) {
            GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) listener;
            // Inside the map screen the action runs in place; elsewhere it is returned to the
            // caller.
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity()).navigateTo(item.shapeId);
            } else {
                // Outside the map, the request goes back to the calling activity as a result
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                // Result code 908 marks a navigate request; only ShapeId is added, whereas the
                // go-to and zoom branches also pass the table and shape.
                fragment.getActivity().setResult(908, fragment.resultIntent);
                fragment.getActivity().finish();
            }
        }
        else if (menuItem.getItemId() == R.id.action_go_to) {
            GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) listener;
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity())
                        .zoomToFeature("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", Form.Shape.point, item.shapeId, true, true, false);
            } else {
                fragment.resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                // Shape is passed as the enum ordinal, so the receiver must map it back using the
                // same enum order.
                fragment.resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
                // 901 marks go-to; zoom-to-route sends the same extras with 909.
                fragment.requireActivity().setResult(901, fragment.resultIntent);
                fragment.requireActivity().finish();
            }
        }
        else if (menuItem.getItemId() == R.id.action_zoom_to_route) {
            GarveTorVisitedFragment fragment = (GarveTorVisitedFragment) listener;
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity())
                        .zoomToFeature("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f", Form.Shape.point, item.shapeId, true, true, true);
            } else {
                fragment.resultIntent.putExtra("DataTable", "DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                fragment.resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
                fragment.requireActivity().setResult(909, fragment.resultIntent);
                fragment.requireActivity().finish();
            }
        } else if (menuItem.getItemId() == R.id.action_delete) {
            // Nothing is deleted here; removal is left to the dialog's positive action.
            Fragment fragment = (GarveTorVisitedFragment) listener;
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.requireContext());
            builder.setTitle(R.string.confirm_delete);
            builder.setContent(fragment.getString(R.string.do_you_want_to_delete_checkin) + item.source.name + " "
                    + GarveTorVisitedFragment.DATE_FORMAT.format(new Date(item.source.date.longValue())) + "?");
            builder.setPositiveButton(R.string.delete);
            builder.setNegativeButton(R.string.cancel);
            builder.setNegativeColor(fragment.getResources().getColor(R.color.black));
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.onPositive = new CallbackDispatcher(10, fragment, item);
            builder.show();
        }

        // Returns true for every menu item, including ids not handled above, so each click is
        // reported as consumed.
        return true;
    }
}
