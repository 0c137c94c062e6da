package app.layers;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.a_2;
import com.google.android.play.core.appupdate.e_2;
import com.google.android.play.core.appupdate.n_2;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;

import tasks.SuccessListener;

/**
 * Action 0 and every other action read the same update info. They decide differently whether to
 * start an update flow in mode 1 or mode 0.
 */
public final class AppUpdateListener implements SuccessListener {
    public final int action;
    public final MapActivity activity;

    public AppUpdateListener(MapActivity activity, int action){
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onSuccess(Object result) {
        switch (action){
            case 0: {
                a_2 appUpdateInfo = (a_2)result;
                MapActivity activity = this.activity;
                // Mode 1 starts only when the target version is non-null and at least 56 and the
                // info offers mode 1; otherwise nothing happens.
                if (appUpdateInfo.a == 3) {
                    Integer targetVersion = appUpdateInfo.c;
                    if (targetVersion != null && targetVersion.intValue() >= 56
                            && appUpdateInfo.a(n_2.a(1)) != null) {
                        try {
                            e_2.b(appUpdateInfo, 1, activity, 1090);
                        } catch (IntentSender.SendIntentException exception) {
                            Log.e("MapActivity", "Could not start update flow", exception);
                        }
                    }
                } else if (appUpdateInfo.b == 11) {
                    activity.showUpdateSnackbar();
                }
                return;
            }
            default: {
                MapActivity activity = this.activity;
                a_2 appUpdateInfo = (a_2)result;
                if (appUpdateInfo.a == 2) {
                    try {
                        Integer targetVersion = appUpdateInfo.c;
                        // A null target version goes to the else branch, the rate-limited mode 0
                        // path. A version below 7, or no mode 0 offer, falls back to the mode 1
                        // rule.
                        if (targetVersion != null && (targetVersion.intValue() < 7
                                || appUpdateInfo.a(n_2.a(0)) == null)) {
                            if (targetVersion.intValue() >= 56 && appUpdateInfo.a(n_2.a(1)) != null) {
                                e_2.b(appUpdateInfo, 1, activity, 1090);
                            }
                        } else {
                            // The time is committed before the flow starts, so a failed start
                            // still waits the full 86,400,000 ms (24 h). If the clock moves back,
                            // the difference goes negative and no prompt is shown.
                            long lastRequestTime = ApplicationController.instance.preferences.getLong("lastUpdateRequestTime", 0L);
                            // ask at most once a day
                            if (System.currentTimeMillis() - lastRequestTime > 86400000L) {
                                ApplicationController.instance.preferences.edit().putLong("lastUpdateRequestTime", System.currentTimeMillis()).commit();
                                e_2 appUpdateManager = activity.appUpdateManager;
                                InstallStateListener appUpdateListener = activity.appUpdateListener;
                                // The listener is added under the manager's monitor, the same one
                                // InstallStateListener holds when it removes itself.
                                synchronized (appUpdateManager) {
                                    appUpdateManager.b.a(appUpdateListener);
                                }
                                e_2.b(appUpdateInfo, 0, activity, 1091);
                            }
                        }
                    } catch (IntentSender.SendIntentException exception) {
                        // Only SendIntentException is caught. It is logged and the update is
                        // skipped.
                        Log.e("MapActivity", "Exception when trying to start update flow", exception);
                    }
                }
                return;
            }
        }
    }
}
