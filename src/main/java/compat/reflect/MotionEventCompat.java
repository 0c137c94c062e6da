/*
 * Reads per-pointer coordinates from a MotionEvent through getX(int) and getY(int) Methods looked
 * up once by reflection. When a method is missing or its call throws, it falls back to getX() and
 * getY() without an index. The static initializer also caches getPointerCount.
 */
package compat.reflect;

import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public abstract class MotionEventCompat {

	public static final Method getPointerCountMethod;
	public static final Method getXMethod;
	public static final Method getYMethod;

	static {
		// tmp is reused for each lookup; each try assigns it on both paths, so a failed lookup
		// never carries the previous Method into the next field.
		Method tmp;
		try {
			Class<?> c = android.view.MotionEvent.class;
			tmp = c.getMethod("getPointerCount", new Class[] {});
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		getPointerCountMethod = tmp;

		try {
			Class<?> c = android.view.MotionEvent.class;
			tmp = c.getMethod("getX", new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		getXMethod = tmp;

		try {
			Class<?> c = android.view.MotionEvent.class;
			tmp = c.getMethod("getY", new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		getYMethod = tmp;
	}

	public static float getX(MotionEvent event, int i) {
		if (getXMethod != null) {
			try {
				return (Float) getXMethod.invoke(event, i);
			} catch (Exception e) {
				Log.e("MotionEvent", "Error when calling getPointerCount, API > 4", e);
			}
		}
		// Reached when getX(int) is missing or failed; the index i is then ignored.
		return event.getX();
	}

	public static float getY(MotionEvent event, int i) {
		if (getYMethod != null) {
			try {
				return (Float) getYMethod.invoke(event, i);
			} catch (Exception e) {
				Log.e("MotionEvent", "Error when calling getY, API > 4", e);
			}
		}
		// Same fallback as getX: the pointer index is ignored here.
		return event.getY();
	}
}
