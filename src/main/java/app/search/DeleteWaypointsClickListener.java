/*
 * Handles a click on a waypoint-list delete control by showing a confirmation dialog, with the
 * kind field choosing which one. Kind 0 asks whether to delete all waypoints and any other kind
 * asks about hidden ones. Each dialog has OK and cancel buttons, and its positive action is given
 * this listener and a numeric code.
 */
package app.search;

import android.view.View;

import app.selection.AlertDialogBuilder;
import com.google.android.material.internal.OwnerDialogCallback;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.PoiListActivity;

public final class DeleteWaypointsClickListener implements View.OnClickListener {
    public final PoiListActivity activity;
    /**
     * 0 selects the delete-all dialog; every other value, including the 1 set by the marker
     * constructor, selects the delete-hidden dialog.
     */
    public int kind = 0;

    public DeleteWaypointsClickListener(PoiListActivity activity) {
        this.activity = activity;
    }

    public DeleteWaypointsClickListener(PoiListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The marker argument is not stored; passing it only sets kind to 1.
     */
    public DeleteWaypointsClickListener(PoiListActivity activity, Object marker) {
        this.kind = 1;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PoiListActivity activity;

        switch (this.kind) {
            case 0:
                activity = this.activity;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle(R.string.waypoint_list_delete_all);
                builder.setMessage(R.string.waypoint_list_delete_confirm);
                builder.setPositiveText(R.string.ok);
                builder.setNegativeText(R.string.cancel);
                // Nothing is deleted until the user presses OK, which runs OwnerDialogCallback with this
                // listener.
                builder.onPositive = new OwnerDialogCallback(this, 12);
                builder.show();
                break;
            default:
                activity = this.activity;
                AlertDialogBuilder builder2 = new AlertDialogBuilder(activity);
                builder2.setTitle(R.string.waypoint_list_delete_hidden);
                builder2.setMessage(R.string.waypoint_list_delete_confirm);
                builder2.setPositiveText(R.string.ok);
                // The hidden-waypoints dialog passes this listener with code 13 to its positive
                // action, where the delete-all dialog uses 12.
                builder2.onPositive = new com.google.android.material.navigation.j_2(this, 13);
                builder2.setNegativeText(R.string.cancel);
                builder2.show();
        }
    }
}
