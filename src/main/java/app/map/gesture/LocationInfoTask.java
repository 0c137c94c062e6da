/*
 * Timer job that opens a location-info dialog for the point under a single-finger touch, unless
 * the map is busy with another interaction.
 */
package app.map.gesture;

import android.view.MotionEvent;

import java.util.TimerTask;

import app.map.GeoPoint;
import app.map3.LocationInfoFragment;
import no.soldetec.ui.views.map.MapView;

public final class LocationInfoTask extends TimerTask {

	public final MotionEvent event;
	public final MapView mapView;

	public LocationInfoTask(MapView mapView, MotionEvent event) {
		this.mapView = mapView;
		this.event = event;
	}

	@Override
	public final void run() {
		// The job is skipped while a menu listener is set, during a fling, pan lock, zoom or
		// rotation, or when the event has anything but exactly one pointer.
		if (mapView.menuActionListener != null || mapView.flinging || mapView.panLocked || mapView.zoomController.isBusy() || mapView.rotationDetector.rotating || event.getPointerCount() != 1)
			return;
		GeoPoint l = mapView.getLatLonForRect((int)event.getX(), (int)event.getY(), mapView.visibleRect.width(), mapView.visibleRect.height(), mapView.currentTransform);
		androidx.fragment.app.FragmentManager fragmentManager = mapView.mapActivity.getSupportFragmentManager();
		// Showing a dialog after the activity has saved its state throws, so in that case the
		// dialog is dropped.
		if (!fragmentManager.isStateSaved()) {
			LocationInfoFragment.newInstance(l, false, false).show(fragmentManager, "LocationInfoDetailsFrg");
		}
	}
}
