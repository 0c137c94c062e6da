/*
 * Applies a new zoom transform to the map view held by holder and requests a redraw, but only
 * while zoom is enabled. Mode 0 stops there. Any other mode also walks the map's scale listeners
 * and invalidates the full-screen location view of each callback whose kind is 3.
 */
package app.map.gesture;

import java.util.Vector;

import app.search.ViewValueCallback;
import no.soldetec.ui.views.map.MapView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;

public final class ViewUpdateTask implements Runnable {

	public final com.bumptech.glide.ZoomTransform value;
	public final com.google.android.material.navigation.j_2 holder;
	public final int mode;

	public ViewUpdateTask(com.google.android.material.navigation.j_2 holder, com.bumptech.glide.ZoomTransform value, int mode) {
		this.mode = mode;
		this.holder = holder;
		this.value = value;
	}

	@Override
	public final void run() {
		com.bumptech.glide.ZoomTransform value = this.value;
		int mode = this.mode;
		com.google.android.material.navigation.j_2 holder = this.holder;
		switch (mode) {
			case 0:
				{
					if (((MapView)holder.f).zoomEnabled) {
						((MapView)holder.f).currentTransform = value;
						((MapView)holder.f).postInvalidate();
					}
				} break;
			default:
				{
					if (((MapView)holder.f).zoomEnabled) {
						((MapView)holder.f).currentTransform = value;
						((MapView)holder.f).postInvalidate();
					}

					for (ValueChangeListener listener : ((MapView)holder.f).scaleListeners) {
						com.bumptech.glide.ZoomTransform scale = ((MapView)holder.f).currentTransform;
						// Every scale listener must be a ViewValueCallback or this cast throws;
						// callbacks of any kind other than 3 are left alone.
						ViewValueCallback callback = (ViewValueCallback)listener;
						switch (callback.kind) {
							case 3:
								((MyLocationFullScreenView)callback.target).invalidate();
								break;
							default:
								break;
						}
					}
				} break;
		}
		
	}
}
