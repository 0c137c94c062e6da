/*
 * Builds a card panel by inflating the opacity layout into itself and exposes its text label,
 * slider and two switches as public fields for other code to wire up. Both switches start checked,
 * and the close button gets a TabClickListener built from this view and the number 3.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.slider.Slider;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.layouts.TabClickListener;

import app.map3.OpacitySliderListener;

public class OpacityView extends CardView {

    public final TextView opacityText;
    public final Slider opacitySlider;
    public MapActivity activity;

    public final Switch lineAndAreasSwitch;
    public final Switch mapLayersSwitch;
    public final OpacitySliderListener closeListener = new OpacitySliderListener(this);
    public MapView mapView;

    public OpacityView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Passing this as the root attaches the layout's children to the card, so the findViewById
        // lookups below search inside this view.
        View view =inflate(getContext(), R.layout.opacity, this);

        opacityText = view.findViewById(R.id.opacityTV);

        opacitySlider = view.findViewById(R.id.opacitySlider);

        lineAndAreasSwitch =  view.findViewById(R.id.lineAndAreasSwitch);
        mapLayersSwitch =  view.findViewById(R.id.mapLayersSwitch);

        // Initialize switch states
        lineAndAreasSwitch.setChecked(true);
        mapLayersSwitch.setChecked(true);

        ImageButton closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new TabClickListener(this, 3));

    }
}
