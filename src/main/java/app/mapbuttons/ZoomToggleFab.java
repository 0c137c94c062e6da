package app.mapbuttons;

import android.content.Context;

import no.soldetec.ApplicationController;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;

import app.map2.ButtonLifecycle;
import app.map2.ControlPanel;

/****************************************************
 * Button shown when the zoom toggle preference is set.
 ****************************************************
 */
public final class ZoomToggleFab extends BaseActionButton implements ButtonLifecycle {

	public ControlPanel owner;
	/**
	 * When set, it keeps the button hidden whatever the preference says.
	 */
	public boolean locked;

	public ZoomToggleFab(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void release() {
		owner = null;
	}

	@Override
	public void refresh() {
		updateVisibility();
	}

	// Toggles feature visibility
	public void updateVisibility() {

		// Visible if the preference is enabled and the button is not locked
		if (ApplicationController.instance.preferences.getBoolean("displayToggleZoomButton",
			false) && !locked) {
			ControlPanel.setVisible(this, true);
		} else {
			ControlPanel.setVisible(this, false);
		}
	}
}
