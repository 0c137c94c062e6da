/*
 * Runs a fling. Each frame moves the map center by velocity times the milliseconds since the last
 * frame, faded along a quarter sine from 1 to 0 over one second, then reposts itself every 30 ms.
 * With startTime left at 0, the first frame ends the fling.
 */
package app.map.gesture;

import android.util.Log;

import java.util.Vector;

import app.geometry.Coordinate;
import no.soldetec.ui.views.map.MapView;

public final class PanAnimator implements Runnable {

	public double velocityX;
	public double velocityY;
	public final MapView mapView;
	public long startTime = 0L;
	public long lastTime = 0L;

	public PanAnimator(MapView view) {
		mapView = view;
	}

	@Override
	public final void run() {
		// Other gestures or a cleared flinging flag end the fling.
		if (!mapView.flinging || mapView.panLocked || mapView.zoomController.isBusy() || mapView.rotationDetector.rotating) {
			MapView.saveMapCenter(mapView.getMapCenterLatLon());
			stop();
		}
		else {
			long currentTime = System.currentTimeMillis();
			long ts = currentTime - lastTime;
			float period = 1000F;
			float duration = currentTime - startTime;
			double amplitude = 1.0F;
			// At 500 ms the angle is pi/4, the sine is 0.707 and the fade is 0.293. With velocityX
			// 0.5 and 30 ms since the last frame, deltaX is (int)(0.5*30*0.293) = 4.
			double angle = (duration / period) * (Math.PI / 2);
			float quarterWave = (float)Math.sin(angle);
			quarterWave *= amplitude;
			float quarterWaveFadeOut  = 1.0F - (0.0F + quarterWave);
			if (quarterWaveFadeOut > 0.001D && duration <= period) {
				int deltaX = (int)((velocityX * ts) * quarterWaveFadeOut);
				int deltaY = (int)((velocityY * ts) * quarterWaveFadeOut);
				mapView.mapCenterLatLon = null;
				Coordinate np = new Coordinate(mapView.mapCenterWP.x + deltaX, mapView.mapCenterWP.y + deltaY);
				// A rejected center is skipped, but the frame still redraws and reposts.
				if (mapView.constrainCenter(np, false))
					mapView.mapCenterWP = np;
				else
					Log.e("MapView", "Panned outside map (1), ignore...");

				mapView.invalidate();
				lastTime = System.currentTimeMillis();
				mapView.handler.postDelayed(this, 30L);
			}
			else {
				MapView.saveMapCenter(mapView.mapCenterLatLon = mapView.projection.toLatLon(mapView.mapCenterWP, mapView.zoom));
				stop();
			}
		}
	}

	private void stop() {
		mapView.flinging = false;
		for (MapStateListener listener : mapView.mapStateListeners)
			listener.onAnimationEnd();
		mapView.postInvalidate();
	}
}
