/*
 * Looks up ActivityManager.getMemoryClass by reflection once, at class initialisation. The method
 * is null when the lookup fails, so callers must check it before invoking.
 */
package hb;

import android.app.ActivityManager;

import java.lang.reflect.Method;

public abstract class MemoryClassLookup {
    public static final Method memoryClassMethod;
    static {
        Method x;

        try {
            x = ActivityManager.class.getMethod("getMemoryClass");
        } catch (NoSuchMethodException e) {
            x = null;
        }
        memoryClassMethod = x;
    }
}
