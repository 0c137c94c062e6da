/*
 * Positive-button handler for MapActivity dialogs that also serves as a logging failure listener.
 * Action 1 dismisses the dialog, clears the pending prompt flag and opens the app's store listing;
 * any other action clears the tracker's paused flag, then calls pauseRecording and dismisses the
 * dialog.
 */
package app.layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import app.callback2.TrackerModel;
import app.selection.AlertDialogWrapper;
import app.selection.SelectionCallback;
import app.selection.DialogAction;

import no.soldetec.norgeskart.MapActivity;

public final class DialogPositiveListener implements SelectionCallback, OnFailureListener {
    public final int action;
    public final MapActivity activity;

    public DialogPositiveListener(MapActivity activity, int action){
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSelectionChanged(AlertDialogWrapper dialog, DialogAction selection) {
        MapActivity activity = this.activity;
        switch(action){
            case 1:
                dialog.dismiss();
                activity.hasPendingPrompt = false;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.example.maps"));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("MapActivity", "No activity to open market URI", e);
                }
                return;
            default:
                // The flag is cleared before pauseRecording is called, so that call starts from an
                // unpaused tracker.
                TrackerModel.getInstance().paused = false;
                TrackerModel.getInstance().pauseRecording();
                dialog.dismiss();
                return;
        }
    }

    // Action 0 also serves MapActivity as the failure listener of its dynamic-link lookup.
    @Override
    public final void onFailure(Exception e) {
        // Only logs; a failed lookup changes no state.
        Log.w("MapActivity", "getDynamicLink:onFailure", e);
    }
}
