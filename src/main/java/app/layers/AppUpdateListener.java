/*
 * Handles the result of a Play Core update-info request for MapActivity by starting an update flow
 * or showing the restart snackbar. Action 0 restarts an immediate update already in progress, or
 * offers to finish a downloaded one. Any other action chooses between an immediate and a flexible
 * update from how many days stale the installed version is. Before starting the flexible flow it
 * registers the activity's InstallStateListener, which later shows the snackbar or unregisters
 * itself.
 */
package app.layers;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;

import com.google.android.gms.tasks.OnSuccessListener;

public final class AppUpdateListener implements OnSuccessListener {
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
                AppUpdateInfo appUpdateInfo = (AppUpdateInfo)result;
                MapActivity activity = this.activity;
                // 3 is UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS; the immediate
                // flow (type 1) is restarted only if the version is at least 56 days stale and
                // immediate updates are allowed.
                if (appUpdateInfo.updateAvailability() == 3) {
                    Integer targetVersion = appUpdateInfo.clientVersionStalenessDays();
                    if (targetVersion != null && targetVersion.intValue() >= 56
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1))) {
                        try {
                            activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, 1090);
                        } catch (IntentSender.SendIntentException exception) {
                            Log.e("MapActivity", "Could not start update flow", exception);
                        }
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    activity.showUpdateSnackbar();
                }
                return;
            }
            default: {
                MapActivity activity = this.activity;
                AppUpdateInfo appUpdateInfo = (AppUpdateInfo)result;
                // 2 is UpdateAvailability.UPDATE_AVAILABLE; other availability values do nothing.
                if (appUpdateInfo.updateAvailability() == 2) {
                    try {
                        Integer targetVersion = appUpdateInfo.clientVersionStalenessDays();
                        // Examples: 3 days stale starts nothing, being under 56; 60 days with
                        // flexible disallowed and immediate allowed starts the immediate flow; 10
                        // or 60 days with flexible allowed, or unknown staleness, go to the
                        // throttled flexible branch.
                        if (targetVersion != null && (targetVersion.intValue() < 7
                                || !appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0)))) {
                            if (targetVersion.intValue() >= 56 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1))) {
                                activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, 1090);
                            }
                        } else {
                            long lastRequestTime = ApplicationController.instance.preferences.getLong("lastUpdateRequestTime", 0L);
                            // ask at most once a day
                            if (System.currentTimeMillis() - lastRequestTime > 86400000L) {
                                // The time is saved before the flow starts, so a failed start
                                // still counts toward the one-day limit; commit writes it
                                // synchronously.
                                ApplicationController.instance.preferences.edit().putLong("lastUpdateRequestTime", System.currentTimeMillis()).commit();
                                AppUpdateManager appUpdateManager = activity.appUpdateManager;
                                InstallStateListener appUpdateListener = activity.appUpdateListener;
                                // Registered under the manager's lock, the same lock
                                // InstallStateListener takes to unregister, so the listener
                                // receives the flexible flow's progress.
                                synchronized (appUpdateManager) {
                                    appUpdateManager.registerListener(appUpdateListener);
                                }
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, activity, 1091);
                            }
                        }
                    } catch (IntentSender.SendIntentException exception) {
                        Log.e("MapActivity", "Exception when trying to start update flow", exception);
                    }
                }
                return;
            }
        }
    }
}
