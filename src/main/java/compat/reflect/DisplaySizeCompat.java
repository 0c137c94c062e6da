/*
 * Returns the display size in pixels by calling Display.getSize through a Method cached once by
 * reflection. When that method is missing or its call throws, it falls back to getWidth and
 * getHeight.
 */
package compat.reflect;

import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.Method;

public abstract class DisplaySizeCompat {

	public static final Method getSizeMethod;

	static {
		Method tmp;
		try {
			Class<?> c = android.view.Display.class;
			tmp = c.getMethod("getSize", new Class[] { android.graphics.Point.class });
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		getSizeMethod = tmp;
	}

	/**
	 * Gets the size of the display, in pixels.
	 */
	public static Point getDisplaySize(Display display) {
		Point p = new Point();
		if (getSizeMethod != null) {
			try {
				getSizeMethod.invoke(display, p);
			} catch (Exception e) {
				// On a failed reflective call both fields are overwritten, so a partly filled
				// point is never returned.
				p.x = display.getWidth();
				p.y = display.getHeight();
			}
		} else {
			p.x = display.getWidth();
			p.y = display.getHeight();
		}
		return p;
	}
}
