/*
 * Shows a card with the map_scaler layout: a text, a slider, and close and reset buttons whose
 * clicks go to MapScalerClickListener with codes 0 and 1. The camera and slider listeners hold
 * this view, and removeListeners detaches them and clears mapView and mapActivity.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.map.gesture.MapScalerClickListener;
import app.map3.OpacitySliderListener;
import app.search.ViewValueCallback;

import com.google.android.material.slider.Slider;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class MapScalerView extends CardView {

	public MapView mapView;
	public final TextView scalingText;
	public final Slider scalingSlider;
	public MapActivity mapActivity;

	public MapScalerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final View view = inflate(getContext(), R.layout.map_scaler, this);
		scalingText = view.findViewById(R.id.scalingTV);
		scalingSlider = view.findViewById(R.id.scalingSlider);
		final Button closeButton = view.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new MapScalerClickListener(MapScalerView.this, 0));
		final Button resetButton = view.findViewById(R.id.resetButton);
		resetButton.setOnClickListener(new MapScalerClickListener(MapScalerView.this, 1));

	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist before the
	 * buttons are wired.
	 */
	public final ViewValueCallback mapCameraListener = new ViewValueCallback(MapScalerView.this);
	public final OpacitySliderListener sliderListener = new OpacitySliderListener(MapScalerView.this);

	/**
	 * Needs mapView to be set; a second call would throw a NullPointerException on it.
	 */
	public final void removeListeners() {
		mapView.scaleListeners.remove(mapCameraListener);
		scalingSlider.removeOnChangeListener(sliderListener);
		mapView = null;
		mapActivity = null;
	}
}
