/*
 * The static initializer leaves isPresentMethod null when Geocoder has no isPresent method, so
 * callers must check for null before invoking it.
 */
package compat.reflect;

import android.location.Geocoder;

import java.lang.reflect.Method;

/**
 * Looks up Geocoder.isPresent by reflection.
 */
public abstract class GeocoderCompat {

	public static final Method isPresentMethod;

	static {
		Method tmp;
		try {
			Class<?> c = android.location.Geocoder.class;
			tmp = c.getMethod("isPresent", new Class[] {});
		} catch (NoSuchMethodException e) {
			tmp = null;
		}
		isPresentMethod = tmp;
	}
}
