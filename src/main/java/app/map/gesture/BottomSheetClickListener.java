/*
 * A click listener for the bottom sheet map view whose behaviour is fixed by the action code
 * passed at construction.
 */
package app.map.gesture;

import android.view.View;
import android.widget.Toast;

import no.soldetec.ui.views.map.BottomSheetMapView;

/**
 * Action 0 does nothing. Any other action shows a long toast.
 */
public final class BottomSheetClickListener implements View.OnClickListener {
    public final int action;
    public final BottomSheetMapView mapView;

    public BottomSheetClickListener(BottomSheetMapView mapView, int action) {
        this.action = action;
        this.mapView = mapView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                break;
            default:
                // The toast takes the map view's context and a fixed English text, not a string
                // resource.
                Toast.makeText(mapView.getContext(), "Pro is required", Toast.LENGTH_LONG).show();
        }
    }

}
