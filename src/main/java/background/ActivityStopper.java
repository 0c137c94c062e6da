package background;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The platform's hidden ActivityThread.performStopActivity, looked up once: performStopWithReason
 * takes (token, saveState, reason), performStop (token, saveState). Either is null when this
 * platform has no such method.
 */
public final class ActivityStopper {
    public static final Method performStopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method performStop = find(IBinder.class, boolean.class);

    private ActivityStopper() {
    }

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable throwable) {
            return null;
        }
    }
}
