/*
 * Shows or hides bottom-sheet sections as toggle-group buttons are checked or unchecked. The
 * basemaps button controls the sheet's background-maps layout. Every other button controls both
 * the map-layers layout and the layout passed in here, so those two appear and disappear together.
 */
package app.map.gesture;

import android.view.View;
import android.widget.LinearLayout;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapSelectorBottomSheet;

public final class BottomSheetToggleListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {

	public final MapSelectorBottomSheet sheet;
	public final LinearLayout layout;

	public BottomSheetToggleListener(MapSelectorBottomSheet sheet, LinearLayout layout) {
		this.sheet = sheet;
		this.layout = layout;
	}

	@Override
	public final void onButtonChecked(com.google.android.material.button.MaterialButtonToggleGroup group, int buttonId, boolean isChecked) {
		// An unchecked button hides its section and returns, so the show branch below runs only
		// for checks.
		if (!isChecked) {
			if (buttonId == R.id.basemapsButton) {
				sheet.backgroundMapsLayout.setVisibility(View.GONE);
			}
			else {
				sheet.mapLayersLayout.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
			return;
		}
		if (buttonId == R.id.basemapsButton) {
			sheet.backgroundMapsLayout.setVisibility(View.VISIBLE);
		}

		else {
			sheet.mapLayersLayout.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
		}
	}
}
