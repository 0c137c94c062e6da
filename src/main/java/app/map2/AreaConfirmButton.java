/*
 * A map button whose only logic shows it while the map view has a menu action listener and hides
 * it otherwise, re-checked on each area change; release() nulls both fields, after which
 * onAreaChanged cannot run.
 */
package app.map2;

import android.content.Context;

import db.MessageListener;
import no.soldetec.ui.views.map.MapView;

public final class AreaConfirmButton extends no.soldetec.ui.buttons.floatingaction.BaseActionButton implements ButtonLifecycle, MessageListener {

	public MapView mapView;
	public ControlPanel panel;

	public AreaConfirmButton(Context context) {
		super(context);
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
		mapView = null;
		panel = null;
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void onAreaChanged() {
		if (mapView.menuActionListener != null) {
			panel.getClass();
			ControlPanel.setVisible(this, true);
		} else {
			panel.getClass();
			ControlPanel.setVisible(this, false);
		}
	}
}
