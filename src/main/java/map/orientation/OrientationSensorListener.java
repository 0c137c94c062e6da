/*
 * Feeds accelerometer and magnetometer events into a CompassController. Accelerometer values are
 * only stored. Each accepted magnetometer sample recomputes the heading. A change of more than one
 * degree updates mapRotation in heading mode and notifies heading listeners.
 */
package map.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class OrientationSensorListener implements SensorEventListener {
	public final CompassController controller;
	
	public OrientationSensorListener(CompassController compassController) {
		this.controller = compassController;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		// Locking keeps sample copies and heading updates from interleaving across callbacks.
		// After destroy, events are ignored.
		synchronized (this) {
			if (controller.destroyed) {
				return;
			}
			
			if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				System.arraycopy(e.values, 0, controller.accelerometerValues, 0, 3);
			
			if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				long now = System.currentTimeMillis();
				// lastSensorTime starts at 0, so the first sample always passes. With samples at
				// 0, 150 and 260 ms, the one at 150 is dropped.
				if (now - controller.lastSensorTime > 200) {
					System.arraycopy(e.values, 0, controller.magnetometerValues, 0, 3);
					CompassController.updateHeading(controller);
					controller.lastSensorTime = System.currentTimeMillis();
					if (controller.heading < 0) {
						controller.heading += 360;
					}
						
					// The delta is not wrapped, so a move from 359.5° to 0.2° counts as 359.3 and
					// passes the threshold.
					float delta = controller.lastHeading - controller.heading;
					if (Math.abs(delta) > 1.0) {
						controller.lastHeading = controller.heading;
						if (controller.mode == CompassController.MODE_ROTATE_WITH_HEADING) {
							controller.mapRotation = controller.heading;
							for (RotationModeListener l : controller.modeListeners) 
								l.onModeChanged(controller.mode, false);
						}
						
						for (OrientationListener ol : controller.headingListeners)
							ol.onHeadingChanged(controller.heading);
					}
				}
			}
		}
	}
}
