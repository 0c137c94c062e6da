/*
 * Turns each message into a map redraw through postInvalidate, which may be called from any
 * thread.
 */
package app.map.gesture;

import db.MessageListener;
import no.soldetec.ui.views.map.MapView;

public final class MapRepaintListener implements MessageListener {

	public final MapView mapView;

	public MapRepaintListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public final void onMessage() {
		mapView.postInvalidate();
	}
}
