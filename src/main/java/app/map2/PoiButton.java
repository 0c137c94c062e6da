/*
 * A square map button built in one of two variants. Each variant adds itself, hidden, to a
 * ControlPanel with a ClickAction listener. Variant 0 keeps the MapActivity as host, adds a POI at
 * the map centre on click, and shows or hides itself in refresh from the displayPoiButton
 * preference, which defaults to true. Variant 1 keeps the MapView, opens legends on click, and
 * syncPoiVisibility shows it only while some layer has a token. release drops host, and variant 1
 * also drops panel.
 */
package app.map2;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.map.LayerManager;
import app.map.MapLayer;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

// Variant 0 is the POI button, variant 1 the legend button.
public final class PoiButton extends MapImageButton {
	public final int variant;
	public KeyEvent.Callback host;
	public ControlPanel panel;

	public PoiButton(MapActivity mapActivity, ControlPanel controlPanel, int i) {
		super(mapActivity);
		variant = 0;
		host = mapActivity;
		panel = controlPanel;
		setLayoutParams(new RelativeLayout.LayoutParams(i, i));
		setImageResource(R.drawable.ic_poi_add);
		setOnClickListener(new ClickAction(this));
		setVisibility(GONE);
		controlPanel.addChild(this);
	}

	public PoiButton(Context context, ControlPanel controlPanel, int i, MapView mapView) {
		super(context);
		variant = 1;
		host = mapView;
		panel = controlPanel;
		setLayoutParams(new RelativeLayout.LayoutParams(i, i));
		setImageResource(R.drawable.ic_legend);
		setOnClickListener(new ClickAction(this, 0));
		setVisibility(GONE);
		controlPanel.addChild(this);
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void release() {
		switch (variant) {
			case 0:
				host = null;
				break;
			default:
				host = null;
				panel = null;
				break;
		}
	}

	@Override
	public final void refresh() {
		switch (variant) {
			case 0:
				if (ApplicationController.instance.preferences.getBoolean("displayPoiButton", true)) {
					panel.getClass();
					ControlPanel.setVisible(this, true);
				} else {
					panel.getClass();
					ControlPanel.setVisible(this, false);
				}
				break;
			default:
				break;
		}
	}

	public final void syncPoiVisibility() {
		switch (variant) {
			case 0:
				break;
			default:
				// Shown only when the selected or an active layer has a legend
				MapLayer mapLayer = LayerManager.getCurrent().selectedLayer;
				// The selected layer is checked first, and active layers are scanned only when it
				// has no token, stopping at the first layer that has one. Example: with no
				// selected layer and a token on the third active layer, the loop stops there and
				// the button is shown.
				boolean anyLayerWithLegend = mapLayer != null && mapLayer.token != null;
				if (!anyLayerWithLegend) {
					for (Object next : LayerManager.getCurrent().activeLayers) {
						anyLayerWithLegend = ((MapLayer) next).token != null;
						if (anyLayerWithLegend) {
							break;
						}
					}
				}
				if (anyLayerWithLegend) {
					panel.getClass();
					ControlPanel.setVisible(this, true);
				} else {
					panel.getClass();
					ControlPanel.setVisible(this, false);
				}
				break;
		}
	}
}
