/*
 * Routes an integer value change to one of several map views, with kind telling which type the
 * target is and how to react. The target is stored as a KeyEvent.Callback, which each accepted
 * type can be assigned to, and onValueChanged casts it back to the concrete type chosen by kind.
 */
package app.search;

import android.view.KeyEvent;

import app.map.gesture.ValueChangeListener;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.MapScalerView;
import no.soldetec.ui.views.map.MapView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;
import no.soldetec.ui.views.map.ResolutionIndicatorView;

public final class ViewValueCallback implements ValueChangeListener {
    public final KeyEvent.Callback target;
    /**
     * 0 map activity, 1 location info view, 2 scaler view, 3 full-screen location view, any other
     * value the resolution indicator.
     */
    public int kind;

    /**
     * The caller must pass a kind that matches the target's class, or the cast in onValueChanged
     * throws ClassCastException; this is the only constructor that can give kind 3.
     */
    public ViewValueCallback(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public ViewValueCallback(MapActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public ViewValueCallback(LocationInfoViewOpaque infoView) {
        this.kind = 1;
        this.target = infoView;
    }

    public ViewValueCallback(MapScalerView scalerView) {
        this.kind = 2;
        this.target = scalerView;
    }

    public ViewValueCallback(ResolutionIndicatorView resolutionIndicator) {
        this.kind = 4;
        this.target = resolutionIndicator;
    }

    @Override
    public final void onValueChanged(int value) {
        int i = this.kind;
        KeyEvent.Callback target = this.target;

        switch (i) {
            case 0:
                MapActivity activity = (MapActivity) target;
                MapView mapView = activity.mapView;

                // When over-zoomed the shown number is one above the value, so value 17 shows the
                // prefix followed by 18; otherwise the value is shown unchanged.
                if (mapView.overZoomed) {
                    activity.zoomLevelText.setText(activity.getResources().getString(R.string.zoomPrefix) + (value + 1));
                } else {
                    activity.zoomLevelText.setText(activity.getResources().getString(R.string.zoomPrefix) + value);
                }
                break;
            case 1:
                LocationInfoViewOpaque infoView = (LocationInfoViewOpaque) target;
                boolean mapCentered = infoView.isMapCentered;
                // Height is only re-requested while the map is not centered and the view shows
                // the crosshair coordinate or the place-name row.
                if (!mapCentered && (infoView.crosshairCoordinateEnabled || infoView.placeholderEnabled)) {
                    LocationInfoViewOpaque.updateHeightRequest(infoView);
                }
                break;
            // A scaler view does nothing on value changes.
            case 2:
                break;
            case 3:
                MyLocationFullScreenView fullScreenView = (MyLocationFullScreenView) target;
                fullScreenView.invalidate();
                break;
            // Any kind outside 0 to 3 reaches this branch, and the value goes to updateScale.
            default:
                ResolutionIndicatorView indicatorView = (ResolutionIndicatorView) target;
                int distanceMode = ResolutionIndicatorView.DEFAULT_DISTANCE_UNIT;
                indicatorView.updateScale(value);
                break;
        }
    }
}
