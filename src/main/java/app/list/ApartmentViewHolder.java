/*
 * Holds the views of one apartment row and reacts when the row is tapped. The adapter fills the
 * view fields and the apartment record. onClick stores that record in the shared selection cache
 * and then opens OccupantListFragment in a panel from the listener fragment's activity.
 */
package app.list;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback2.LayerConfig;
import app.category.ApartmentListFragment;
import app.category.OccupantListFragment;
import app.dravetra.AppUtil;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.CencusPersonsListActivity;

public final class ApartmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LayerConfig apartment;
    public TextView apartmentNumberText;
    public TextView floorText;
    public ApartmentListener listener;
    public TextView occupantsFemaleText;
    public TextView occupantsMaleText;
    public TextView occupantsText;
    public TextView rentText;

    public ApartmentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View view) {
        // Only a tap on the row itself is handled here; the link button gets its own listener in
        // the adapter.
        if (view == this.itemView) {
            LayerConfig apartment = this.apartment;
            // Assumes the listener is an ApartmentListFragment; any other implementation throws
            // ClassCastException.
            ApartmentListFragment fragment = (ApartmentListFragment) this.listener;
            fragment.getClass();
            // The selection is written first, so it is already in place when the panel is opened.
            ApplicationController.instance.getServiceRegistry().selectionCache.pickedApartment = apartment;
            Intent intent = new Intent(fragment.getActivity(), CencusPersonsListActivity.class);
            AppUtil.openFragmentInPanel(fragment.getActivity(), OccupantListFragment.class, intent, 0, false);
            fragment.items.indexOf(apartment);
        }
    }
}
