/*
 * Maps the display's current rotation and the configuration orientation to an ActivityInfo screen
 * orientation, telling normal apart from reverse landscape and portrait. Display.getRotation is
 * looked up once by reflection in the static initializer. When that method is missing or the call
 * throws, the older getOrientation value is used instead.
 */
package compat.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class DisplayRotationCompat {

	public static final Method getRotationMethod;

	static {
		Method tmp;
		try {
			Class<?> c = android.view.Display.class;
			tmp = c.getMethod("getRotation", new Class[] {});
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		getRotationMethod = tmp;
	}

	/**
	 * Gets the current screen orientation of the activity as an
	 * ActivityInfo screen orientation constant.
	 */
	public static int getScreenOrientation(Activity activity) {
		int rotation;

		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (getRotationMethod != null) {
			try {
				rotation = (Integer) getRotationMethod.invoke(display);
			} catch (Exception e) {
				rotation = display.getOrientation();
			}
		} else {
			rotation = display.getOrientation();
		}
		
		Configuration config = activity.getResources().getConfiguration();
		int orientation = config.orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Example: a landscape configuration at ROTATION_270 gives
			// SCREEN_ORIENTATION_REVERSE_LANDSCAPE, while ROTATION_90 gives plain landscape.
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, ROTATION_0 and ROTATION_270 count as normal and the other two as
			// reverse; for example, ROTATION_180 gives REVERSE_PORTRAIT.
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
		}

		// Any other configuration orientation is returned unchanged as its Configuration value.
		return orientation;
	}
}
