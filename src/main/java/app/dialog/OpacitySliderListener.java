/*
 * Turns a 0 to 100 percent slider value into a label and an alpha for AddCustomMapDialog.
 */
package app.dialog;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

public final class OpacitySliderListener implements Slider.OnChangeListener {
	public final AddCustomMapDialog owner;
	public final TextView label;

	public OpacitySliderListener(AddCustomMapDialog owner, TextView label) {
		this.owner = owner;
		this.label = label;
	}

	@Override
	public final void onValueChange(Slider slider, float value, boolean fromUser) {
		String textValue = Math.round(value) + "%";
		label.setText(textValue);
		// Percent maps onto 0 to 255: 50 gives 127.5, rounded to 128.
		owner.opacity = Math.round(value / 100.0F * 255.0F);
	}


}
