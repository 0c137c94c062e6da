package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service that will put itself in the foreground: startForegroundService from API 26,
 * startService before.
 */
public final class ServiceCompat {

    private ServiceCompat() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
