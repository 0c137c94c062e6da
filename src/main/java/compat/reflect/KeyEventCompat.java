/*
 * Reports whether a KeyEvent is a long press by calling KeyEvent.isLongPress through a Method
 * looked up once by reflection.
 */
package compat.reflect;

import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;

public abstract class KeyEventCompat {

	public static final Method isLongPressMethod;

	static {
		Method tmp;
		try {
			Class<?> c = android.view.KeyEvent.class;
			tmp = c.getMethod("isLongPress", new Class[] {});
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		isLongPressMethod = tmp;
	}
	
	/**
	 * Gets whether a key is a long press.
	 */
	public static boolean isLongPress(KeyEvent keyEvent) {
		// Returns false both when the method is missing and when the reflective call fails, so a
		// long press is never reported in those cases.
		if (isLongPressMethod != null) {
			try {
				return (Boolean) isLongPressMethod.invoke(keyEvent);
			} catch (Exception e) {
				Log.e("KeyEvent", "Error when calling isLongPress, API > 4", e);
				return false;
			}
		}
		return false;
	}
}
