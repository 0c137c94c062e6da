/*
 * Follows a flexible Play Core update that AppUpdateListener started for MapActivity. It logs
 * download progress and shows the restart snackbar once the update is downloaded. It removes
 * itself from the manager once the update is installed.
 */
package app.layers;

import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import no.soldetec.norgeskart.MapActivity;

public final class InstallStateListener implements InstallStateUpdatedListener {
    public final MapActivity activity;

    public InstallStateListener(MapActivity activity){
        super();
        this.activity = activity;
    }
    @Override
    public final void onStateUpdate(InstallState state){
        MapActivity activity = this.activity;
        switch (state.installStatus()){
            // 2 is InstallStatus.DOWNLOADING, 11 is DOWNLOADED and 4 is INSTALLED; other statuses
            // are only logged.
            case 2:
                Log.i("MapActivity", "Downloaded " + state.bytesDownloaded() + " of " + state.totalBytesToDownload());
                return;
            case 11:
                activity.showUpdateSnackbar();
                break;
            case 4:
                AppUpdateManager appUpdateManager = activity.appUpdateManager;
                if (appUpdateManager != null){
                    InstallStateListener appUpdateListener = activity.appUpdateListener;
                    // Locks the same manager object that AppUpdateListener locks when registering
                    // this listener.
                    synchronized (appUpdateManager){
                        appUpdateManager.unregisterListener(appUpdateListener);
                    }
                }
                break;
            default:
                Log.i("MapActivity", "InstallStateUpdatedListener: state: " + state.installStatus());
        }
    }
}
