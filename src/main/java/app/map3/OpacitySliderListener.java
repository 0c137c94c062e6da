/*
 * Applies slider values to one of three targets chosen by mode: the map info screen's layer
 * opacity, the map view's scale factor, or line, area and drawing-rule opacity on the opacity
 * panel. onValueChange forwards every value to applyValue regardless of mode or the fromUser flag,
 * so values set from code are applied just like drags. The target is kept as Object and cast in
 * each branch, so the mode must match the target type the constructor received.
 */
package app.map3;

import com.google.android.material.slider.Slider;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapScalerView;
import no.soldetec.ui.views.map.MapView;
import no.soldetec.ui.views.map.OpacityView;

// mode 0: MapInfoFragment, 1: MapScalerView, 2: OpacityView
public final class OpacitySliderListener implements Slider.OnChangeListener {
    public int mode;
    public final Object target;

    public OpacitySliderListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        // Every branch makes the same call; the switch does not change the result.
        switch (this.mode) {
            case 0:
                applyValue(value);
                return;
            case 1:
                applyValue(value);
                return;
            default:
                applyValue(value);
                return;
        }
    }

    public void applyValue(float value) {
        int mode = this.mode;
        final Object target = this.target;
        switch (mode) {
            case 0:
                MapInfoFragment mapInfoFragment = (MapInfoFragment) target;
                mapInfoFragment.opacityText.setText(Math.round(value) + "%");
                // Percent back to 0-255: 50 gives round(127.5) = 128, which onDone shows as 50%
                // again.
                int round = Math.round((value / 100.0f) * 255.0f);
                mapInfoFragment.map.opacity = round;
                // Stored under alpha_ plus the map key, so each map keeps its own value in
                // preferences.
                ApplicationController.instance.preferences.edit().putInt("alpha_" + mapInfoFragment.map.key, round).apply();
                // Only a MapActivity host has a map view to redraw; other hosts get just the
                // stored value.
                if (mapInfoFragment.getActivity() instanceof MapActivity) {
                    MapView mapView = ((MapActivity) mapInfoFragment.getActivity()).mapView;
                    mapView.baseMapOverlay.invalidateTiles();
                    mapView.postInvalidate();
                    return;
                }
                return;
            case 1:
                ((MapScalerView) target).mapView.setPermanentScaleFactor(value);
                return;
            default:
                OpacityView opacityView = (OpacityView) target;
                // Text and percent use a cast, which truncates: 49.9 shows 49%, unlike the
                // rounding in mode 0.
                opacityView.opacityText.setText(opacityView.getResources().getString(R.string.opacity) + " " + ((int) value) + "%");
                int percent = (int) value;
                MapView targetMapView = opacityView.mapView;
                boolean isChecked = opacityView.lineAndAreasSwitch.isChecked();
                boolean mapLayersChecked = opacityView.mapLayersSwitch.isChecked();
                // Each switch controls its own target: lines and areas take overlayOpacity as a
                // percent, map layers take each drawing rule's alpha as a 0-1 fraction.
                if (isChecked) {
                    targetMapView.overlayOpacity = percent;
                }
                if (mapLayersChecked) {
                    // For example 40 becomes 0.4, passed to every rule.
                    float alpha = value / 100.0f;
                    for (DrawingRule rule : ApplicationController.instance.getServiceRegistry().drawingRules) {
                        rule.adjustAlpha(alpha);
                    }
                    // Cached tiles are invalidated only when rule alphas changed; otherwise the
                    // view just redraws.
                    targetMapView.baseMapOverlay.invalidateTiles();
                    targetMapView.postInvalidate();
                    return;
                }
                targetMapView.postInvalidate();
                return;
        }
    }

    public OpacitySliderListener(MapScalerView view) {
        this(view, 1);
    }

    public OpacitySliderListener(OpacityView view) {
        this(view, 2);
    }
}
