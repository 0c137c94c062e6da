/*
 * Tracks the device heading and decides how far the map should rotate. Sensor samples land in the
 * accelerometer and magnetometer arrays, and updateHeading turns them into a smoothed heading. The
 * mode decides whether mapRotation is zero, follows that heading or follows the latest location
 * bearing. Mode changes are saved to preferences and sent to mode listeners. destroy stops sensor
 * delivery and the sensor thread and removes the location observer.
 */
package map.orientation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.HandlerThread;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback2.TrackerModel;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;

public final class CompassController {
    /**
     * Values of mode. setMode handles only these three; any other value leaves mapRotation
     * unchanged and stores both preference flags as false.
     */
    public static final int MODE_NORTH_UP = 1;
    public static final int MODE_ROTATE_WITH_HEADING = 2;
    public static final int MODE_ROTATE_WITH_COURSE = 3;

    /**
     * Running averages of the sine and cosine of the azimuth. Averaging the vector, not the angle,
     * avoids a jump where the azimuth wraps at ±180°.
     */
    public double smoothedSin;
    public double smoothedCos;
    public MapActivity activity;
    public boolean destroyed;
    /**
     * Smoothed heading in degrees. updateHeading leaves it between −180 and 180, and the sensor
     * listener then shifts negative values into [0, 360).
     */
    public float heading;
    public float mapRotation;
    public int mode;
    public LocationObserver locationObserver;
    /**
     * Heading last sent to listeners. A new heading triggers notifications only when it differs
     * from this by more than one degree.
     */
    public float lastHeading;
    /**
     * Time in milliseconds of the last magnetometer sample used; a later sample must come more
     * than 200 ms after it.
     */
    public long lastSensorTime;
    public HandlerThread sensorThread;
    public SensorManager sensorManager;
    /**
     * Each array must hold at least three elements, since the sensor listener copies three values
     * into it.
     */
    public float[] accelerometerValues;
    public float[] magnetometerValues;

    /**
     * Copy-on-write lists, so listeners can be added while the sensor callback iterates them
     * without a lock.
     */
    public CopyOnWriteArrayList<RotationModeListener> modeListeners;

    public CopyOnWriteArrayList<OrientationListener> headingListeners;

    public OrientationSensorListener sensorListener;

    public float getRotation() {
        if (isNorthUp()) {
            return 0;
        } else {
            return mapRotation;
        }
    }

    public boolean isNorthUp() {
        return mode == MODE_NORTH_UP;
    }
    public static void updateHeading(CompassController compass) {
        float[] orientationValues = new float[3];
        float[] RR = new float[9];
        float[] RM = new float[9];
        float azimuth;
        // determine rotation matrix
        SensorManager.getRotationMatrix(RR, null, compass.accelerometerValues, compass.magnetometerValues); // 加速度 + 地磁场信息

        // if the phone orientation has changed (portrait <-> landscape) change the rotation matrix correspondingly
        Activity orientationSupplier = (Activity) compass.activity;
        // The display rotation is read through a reflected Method that may be null; in that case
        // the matrix is used without remapping.
        Method rotationMethod = DisplayRotationCompat.getRotationMethod;
        WindowManager wm = (WindowManager) orientationSupplier.getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (rotationMethod != null) {
            try {
                int rotation = ((Integer) rotationMethod.invoke(display)).intValue();
                // Remaps the axes so the azimuth stays relative to the top edge of the screen; at
                // 90° the device Y axis becomes X and minus device X becomes Y.
                switch (rotation) {
                    case Surface.ROTATION_90:   SensorManager.remapCoordinateSystem(RR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, RM); break;
                    case Surface.ROTATION_180:  SensorManager.remapCoordinateSystem(RR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, RM); break;
                    case Surface.ROTATION_270:  SensorManager.remapCoordinateSystem(RR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, RM); break;
                    case Surface.ROTATION_0:
                    default:                               System.arraycopy(RR, 0, RM, 0, 9); break;
                }
            } catch (Exception e) {
                // rotation could not be read; RM is left as it is
            }
        } else {
            System.arraycopy(RR, 0, RM, 0, 9);
        }

        // obtain an orientation of the phone from the given rotation matrix RM and write it into the array "orientationValues"
        SensorManager.getOrientation(RM, orientationValues);
        // Azimuth in radians, from −π to π, with 0 toward magnetic north.
        azimuth = orientationValues[0];
        final double alpha = 0.09999999999999998; // weight of the newest sample in the low-pass filter
        // With weight 0.1 each sample moves the average a tenth of the way, so about 22 samples
        // cover 90% of a step change (0.9^22 ≈ 0.098).
        compass.smoothedSin = compass.smoothedSin*(1-alpha) + Math.sin(azimuth)*alpha;
        compass.smoothedCos = compass.smoothedCos*(1-alpha) + Math.cos(azimuth)*alpha;
        // atan2 gives the mean direction. For example, samples at 179° and −179° average to 180°,
        // not 0°.
        compass.heading = (float) Math.toDegrees(Math.atan2(compass.smoothedSin, compass.smoothedCos));
    }

    /**
     * The new listener is called at once with the current mode and osd false, so it starts in step
     * with the controller.
     */
    public void addModeListener(RotationModeListener listener) {
        modeListeners.add(listener);
        listener.onModeChanged(mode, false);
    }

    /**
     * destroyed is set first, so sensor events still arriving return early. quitSafely lets
     * messages already due run before the looper stops.
     */
    public void destroy() {
    	destroyed = true;
    	sensorManager.unregisterListener(sensorListener);
    	sensorManager = null;
    	if (sensorThread.isAlive()) {
    	    sensorThread.quitSafely();
    	}
        ApplicationController.instance.getServiceRegistry().locationUpdates.removeObserver(locationObserver);
    }

    /**
     * A repeat of the current mode does nothing. Course mode with no known location keeps the
     * previous mapRotation.
     */
    public void setMode(int newMode) {
        if (newMode != mode) {
            if (newMode == MODE_NORTH_UP) {
                mapRotation = 0;
            }
            else if (newMode == MODE_ROTATE_WITH_HEADING)  {
                // Uses lastHeading, the value last sent to listeners, not the latest smoothed
                // heading.
                mapRotation = lastHeading;
            }
            else if (newMode == MODE_ROTATE_WITH_COURSE) {
                Location loc = TrackerModel.getInstance().lastLocation;
                if (loc != null) {
                    mapRotation = loc.getBearing();
                }
            }
            mode = newMode;
            SharedPreferences.Editor edit = ApplicationController.instance.preferences.edit();
            // Three modes are stored as two flags; both false means north-up.
            edit.putBoolean(
                    "rotateWithHeading",
                    mode == MODE_ROTATE_WITH_HEADING);
            edit.putBoolean(
                    "rotateWithCourse",
                    mode == MODE_ROTATE_WITH_COURSE);
            // commit writes synchronously, so the flags are stored before listeners run.
            edit.commit();
            for (RotationModeListener l : modeListeners) {
                l.onModeChanged(mode, true);
            }
        }

    }
}
