/*
 * Click handler for a BucketSelectionDialog, where the action picks between two results. Action 0
 * makes the selected result visible, closes the dialog and redraws the map. Any other action
 * closes the dialog and, when a result is selected, centres the map on that result's icon and
 * zooms in by three levels.
 */
package app.alnozo;

import android.view.View;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public final class OverlayClickListener implements View.OnClickListener {
    public int action;
    public final BucketSelectionDialog fragment;

    public OverlayClickListener(BucketSelectionDialog fragment) {
        this(fragment, 0);
    }

    @Override
    public final void onClick(View view) {
        BucketSelectionDialog fragment = this.fragment;
        switch (this.action) {
            case 0: {
                if (fragment.selectedResult != null) {
                    fragment.selectedResult.setVisible(true);
                }
                fragment.dismiss();
                MapActivity activity = (MapActivity) fragment.getContext();
                activity.mapView.postInvalidate();
                break;
            }
            default: {
                fragment.dismiss();
                if (fragment.selectedResult != null) {
                    MapActivity activity = (MapActivity) fragment.getActivity();
                    // The icon is projected at the current zoom before centring. So at zoom 12 the
                    // centre is computed at level 12, and the map then moves to zoom 15.
                    activity.mapView.setMapCenter(ApplicationController.instance.getServiceRegistry().projection.getProjectedCenter(fragment.selectedResult.icon, activity.mapView.getZoom()), true, true);
                    MapView mapView = activity.mapView;
                    mapView.setZoomLevel(mapView.getZoom() + 3);
                }
                fragment.dismiss();
            }
        }
    }

    public OverlayClickListener(BucketSelectionDialog fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * Selects action 1, the centre-and-zoom branch.
     */
    public OverlayClickListener(BucketSelectionDialog fragment, Object obj) {
        this(fragment, 1);
    }
}
