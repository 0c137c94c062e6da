package compat.reflect;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Reads the pointer count and the position of each pointer of a MotionEvent through the
 * multi-touch methods, found by reflection; a pointer that cannot be read gives the event's
 * first position.
 */
public abstract class MultiTouchReflection {

	public static final Method getPointerCountMethod = find("getPointerCount");
	public static final Method getXMethod = find("getX", int.class);
	public static final Method getYMethod = find("getY", int.class);

	private static Method find(String name, Class<?>... parameterTypes) {
		try {
			return MotionEvent.class.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static float getX(MotionEvent event, int pointerIndex) {
		try {
			return (Float) getXMethod.invoke(event, pointerIndex);
		} catch (Exception e) {
			return event.getX();
		}
	}

	public static float getY(MotionEvent event, int pointerIndex) {
		try {
			return (Float) getYMethod.invoke(event, pointerIndex);
		} catch (Exception e) {
			return event.getY();
		}
	}
}
