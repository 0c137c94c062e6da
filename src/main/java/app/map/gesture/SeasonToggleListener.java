/*
 * Applies the season chosen in a toggle group to the bottom sheet's layer filter and rebuilds the
 * layer list.
 */
package app.map.gesture;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.map.MapSelectorBottomSheet;

public final class SeasonToggleListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {

	public final MapSelectorBottomSheet sheet;

	public SeasonToggleListener(MapSelectorBottomSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public final void onButtonChecked(com.google.android.material.button.MaterialButtonToggleGroup group, int buttonId, boolean isChecked) {
		// Uncheck events are ignored. Summer sets filter 1, winter sets 2 and any other button
		// sets 3, and then the layers are repopulated.
		if(!isChecked)
			return;

		if(buttonId == R.id.summerButton)
			sheet.layerFilter = 1;
		else if(buttonId == R.id.winterButton)
			sheet.layerFilter = 2;
		else
			sheet.layerFilter = 3;

		int defaultFilter = MapSelectorBottomSheet.DEFAULT_FILTER;
		sheet.populateMapLayers();
	}
}
