/*
 * Row holder for a trip list whose listener must be a TripsFragment, since every action casts it.
 * A tap on the trip view opens its details. Each popup menu item either calls MapActivity directly
 * when the fragment sits in one, or writes the trip's shapeId and related extras into the
 * fragment's shared resultIntent, sets a result code and finishes the hosting activity. The fields
 * are assigned from outside after construction, and item must be set before any click.
 */
package app.garvetor;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.brivimex.TripsFragment;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.views.BriviMexTripView;
import no.soldetec.ui.activities.MapActivity;
import tours.TourItem;

public final class BriviMexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public BriviMexTripView view;
    public TourItem item;
    public TripActionListener listener;
    public ImageView menuButton;

    @Override
    public void onClick(View v) {
        // Clicks from any other view reach this listener but are ignored.
        if (v == view) {
            ((TripsFragment) listener).openDetails(item);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Show directions
        if (menuItem.getItemId() == R.id.action_directions)
        {
            TripsFragment fragment = (TripsFragment) listener;
            // Outside MapActivity the request goes back to the caller as result 907, with table,
            // shape id and point-shape ordinal extras.
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity()).showDirections(item.shapeId);
            } else {
                fragment.resultIntent.putExtra("DataTable", "DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                fragment.resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
                fragment.getActivity().setResult(907, fragment.resultIntent);
                fragment.getActivity().finish();
            }
        }

        // Open details
        else if (menuItem.getItemId() == R.id.action_open_details)
        {
            ((TripsFragment) listener).openDetails(item);
        }

        // Navigate to
        else if (menuItem.getItemId() == R.id.action_navigate)
        {
            TripsFragment fragment = (TripsFragment) listener;
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity()).navigateTo(item.shapeId);
            } else {
                // Only ShapeId is written here, with result 908. Extras already in the shared
                // resultIntent stay in it.
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                fragment.getActivity().setResult(908, fragment.resultIntent);
                fragment.getActivity().finish();
            }
        }

        // Go to
        else if (menuItem.getItemId() == R.id.action_go_to)
        {
            TripsFragment fragment = (TripsFragment) listener;
            // Same as zoom to route except for the last zoomToShape flag, which is false here and
            // true there.
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity())
                        .zoomToShape("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79", Form.Shape.point, item.shapeId, true, true, false);
            } else {
                fragment.resultIntent.putExtra("DataTable", "DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                fragment.resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
                // The go-to request is returned as result 901.
                fragment.getActivity().setResult(901, fragment.resultIntent);
                fragment.getActivity().finish();
            }
        }

        // Zoom to route
        else if (menuItem.getItemId() == R.id.action_zoom_to_route)
        {
            TripsFragment fragment = (TripsFragment) listener;
            if (fragment.getActivity() instanceof MapActivity) {
                ((MapActivity) fragment.getActivity())
                        .zoomToShape("DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79", Form.Shape.point, item.shapeId, true, true, true);
            } else {
                fragment.resultIntent.putExtra("DataTable", "DigiTheme_3a7e34a3_0083_4caf_97e7_66cb71d15c79");
                fragment.resultIntent.putExtra("ShapeId", item.shapeId);
                fragment.resultIntent.putExtra("Shape", Form.Shape.point.ordinal());
                // The zoom-to-route request is returned as result 909.
                fragment.getActivity().setResult(909, fragment.resultIntent);
                fragment.getActivity().finish();
            }
        }

        // Every menu item, handled or not, is reported as consumed.
        return true;
    }

    public BriviMexViewHolder(View v) {
        super(v);
    }
}
