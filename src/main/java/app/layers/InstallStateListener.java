package app.layers;

import android.util.Log;

import com.google.android.play.core.appupdate.e_2;
import com.google.android.play.core.install.zza;

import install.InstallStateCallback;

import no.soldetec.norgeskart.MapActivity;

public final class InstallStateListener implements InstallStateCallback {
    public final MapActivity activity;

    public InstallStateListener(MapActivity activity){
        super();
        this.activity = activity;
    }
    /**
     * State 4 removes this listener and state 11 shows the update snackbar; any state without a
     * case is only logged.
     */
    public final void onStateUpdate(zza state){
        MapActivity activity = this.activity;
        switch (state.a){
            case 2:
                Log.i("MapActivity", "Downloaded " + state.b + " of totalBytesToDownload");
                return;
            case 11:
                activity.showUpdateSnackbar();
                break;
            case 4:
                e_2 appUpdateManager = activity.appUpdateManager;
                // With no manager, nothing is removed.
                if (appUpdateManager != null){
                    InstallStateListener appUpdateListener = activity.appUpdateListener;
                    synchronized (appUpdateManager){
                        appUpdateManager.b.c(appUpdateListener);
                    }
                }
                break;
            default:
                Log.i("MapActivity", "InstallStateUpdatedListener: state: " + state.a);
        }
    }
}
