package app.mapbuttons;

import android.view.View;

import app.mapactions.MapToolbarClickListener;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

/**
 * Click handler of the zoom toggle button: mode 1 zooms in, mode 2 zooms out. Once the map
 * reaches its maximum zoom the button turns into a zoom-out button, and at the minimum back into
 * a zoom-in button.
 */
public final class ZoomToggleClickListener implements View.OnClickListener {
    public ZoomToggleFab button;
    /** The icon shown, -1 until setIcon picks one. */
    public int iconRes;
    public MapActivity activity;
    public MapView mapView;
    public int mode;

    public final void setIcon(int iconRes) {
        this.iconRes = iconRes;
        button.setImageResource(iconRes);
    }

    @Override
    public final void onClick(View view) {
        // The toolbar's zoom actions: 5 zooms in, 6 zooms out.
        new MapToolbarClickListener(mode == 1 ? 5 : 6, activity).onClick(view);
        int zoom = mapView.getDestinationZoom();
        if (mode == 1 && zoom >= mapView.getMaxZoomLevel()) {
            setIcon(R.drawable.zoom_out_map);
            mode = 2;
        } else if (mode == 2 && zoom <= mapView.getMinZoomLevel()) {
            setIcon(R.drawable.zoom_in_map);
            mode = 1;
        }
    }
}
