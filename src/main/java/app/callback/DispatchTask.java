/*
 * Runnable that carries one deferred action, picked by opcode, together with a target object, an
 * int value and an extra argument, and run() casts those fields to whatever its branch expects.
 * Opcodes 0 to 7 deliver results, permission outcomes, init callbacks, a bottom-sheet state and
 * point deletion. Any other opcode updates the map's tile-download progress. Some constructors fix
 * the opcode and others take it from the caller, so a wrong pairing of opcode and field types only
 * shows up as a ClassCastException when run() executes.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.view.View;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityCompat;
import androidx.emoji2.text.EmojiCompat.InitCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.storage2.PointDao;

import fragment.ResultFragment;

import holder.PendingResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;

import app.markers.PoiController;
import app.markers.RefreshTask;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch taken in run(); unlike the payload fields it is not final.
     */
    public int opcode;

    /**
     * Payload whose type depends on opcode: a Bundle, a permission array, a copied callback list,
     * a datatable name or a progress text prefix.
     */
    public final Object argument;

    /**
     * Target of the action, except for opcode 5, where it holds the failure Throwable (null when
     * built without one).
     */
    public final Object object;

    /**
     * Int handed to the action: a result or request code, a sheet state, a point code (-1 for
     * all), a progress percent, or 1 to mark init failure.
     */
    public final int value;

    public DispatchTask(Object object, int value, Object argument, int opcode) {
        this.opcode = opcode;
        this.object = object;
        this.value = value;
        this.argument = argument;
    }

    public DispatchTask(Object object, Object argument, int value, int opcode) {
        this.opcode = opcode;
        this.object = object;
        this.argument = argument;
        this.value = value;
    }

    /**
     * Fixes opcode 3, so run() checks each permission and reports the outcome to this activity.
     */
    public DispatchTask(Activity activity, String[] permissions, int requestCode) {
        this.opcode = 3;
        this.argument = permissions;
        this.object = activity;
        this.value = requestCode;
    }

    /**
     * Wraps one callback in a fixed-size list and rejects null before the list constructor's own
     * null check is reached.
     */
    private static List<InitCallback> singletonCallbacks(InitCallback callback) {
        if (callback != null) {
            return Arrays.asList(new InitCallback[]{callback});
        }
        throw new NullPointerException("initCallback cannot be null");
    }

    public DispatchTask(InitCallback callback, int value) {
        this(singletonCallbacks(callback), value, null);
    }

    public DispatchTask(int value, ArrayList list) {
        this(list, value, null);
    }

    /**
     * Opcode 5 constructor; copying the list means later changes to the caller's list do not
     * change which callbacks run() notifies.
     */
    public DispatchTask(List list, int value, Throwable error) {
        this.opcode = 5;
        if (list == null) {
            throw new NullPointerException("initCallbacks cannot be null");
        }
        this.argument = new ArrayList<>(list);
        this.value = value;
        this.object = error;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        int i = 0;
        Object object = this.object;
        switch (opcode) {
            case 0:
                ((ResultReceiver) object).send(this.value, (Bundle) this.argument);
                return;
            case 1: {
                ActivityResultRegistry activityResultRegistry = (ActivityResultRegistry) object;
                int requestCode = this.value;
                Object result = ((ActivityResultContract.SynchronousResult) this.argument).getValue();
                // Request codes with no registered key are dropped; with no live callback the
                // result is kept until one is registered.
                activityResultRegistry.dispatchResult(requestCode, result);
                return;
            }
            // Reports result code 0 (Activity.RESULT_CANCELED) with an intent that carries the
            // SendIntentException, so the waiting caller sees the failed launch.
            case 2:
                ((ActivityResultRegistry) object).dispatchResult(this.value, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.argument));
                return;
            case 3: {
                // Holds one entry per permission; two permissions with only the first held give
                // {PERMISSION_GRANTED, PERMISSION_DENIED}. The activity must implement
                // OnRequestPermissionsResultCallback or the cast below fails.
                int[] grantResults = new int[((String[]) this.argument).length];
                Activity activity = (Activity) object;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = ((String[]) this.argument).length;
                for (; i < length; i++) {
                    grantResults[i] = packageManager.checkPermission(((String[]) this.argument)[i], packageName);
                }
                ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(this.value, (String[]) this.argument, grantResults);
                return;
            }
            case 4: {
                PendingResult result = (PendingResult) this.argument;
                int code = this.value;
                // If the holder has no fragment, the code is dropped.
                ResultFragment fragment = (ResultFragment) result.value;
                if (fragment != null) {
                    fragment.setResultCode(code);
                }
                return;
            }
            case 5: {
                int size = ((List) this.argument).size();
                // A value of 1 sends onFailed with the stored Throwable to every callback in list
                // order; any other value calls onInitialized on each.
                if (this.value != 1) {
                    for (; i < size; i++) {
                        ((InitCallback) ((List) this.argument).get(i)).onInitialized();
                    }
                } else {
                    for (; i < size; i++) {
                        ((InitCallback) ((List) this.argument).get(i)).onFailed((Throwable) object);
                    }
                }
                return;
            }
            case 6:
                ((BottomSheetBehavior) object).setState(this.value);
                return;
            case 7: {
                PoiController poiController = (PoiController) object;
                // Rows are read before the delete so the removed points can be passed to
                // DeletionTask. The read covers the whole datatable even when only one code is
                // deleted below.
                ArrayList queryPoints = poiController.dao.queryPoints("SELECT * FROM points WHERE datatable=?", new String[]{(String) this.argument});
                // -1 deletes every row of the datatable. Any other value deletes only matching
                // codes, so 7 builds "datatable=? AND code = 7".
                if (this.value == -1) {
                    poiController.dao.deleteByDatatable((String) this.argument);
                } else {
                    PointDao pointDao = poiController.dao;
                    String where = "datatable=? AND code = " + this.value;
                    SQLiteDatabase database = pointDao.database;
                    // With no open database the delete is skipped, but the posts and the reload
                    // below still run.
                    if (database != null) {
                        database.delete("points", where, new String[]{(String) this.argument});
                    }
                }
                // DeletionTask and RefreshTask run later on the main handler, while
                // reloadSelection runs right away on the current thread.
                poiController.mainHandler.post(new android.support.v4.media.DeletionTask(poiController, queryPoints));
                poiController.reloadSelection(true);
                poiController.mainHandler.post(new RefreshTask(poiController));
                return;
            }
            // Any opcode outside 0 to 7 treats object as a MapActivity; nothing changes unless a
            // download service exists and has not stopped.
            default: {
                MapActivity mapActivity = (MapActivity) object;
                TileDownloadService service = mapActivity.tileDownloadService;
                if (service != null && !service.stopped) {
                    // Each view's visibility is only set when it needs changing.
                    if (mapActivity.tileDownloadPanel.getVisibility() != View.VISIBLE) {
                        mapActivity.tileDownloadPanel.setVisibility(View.VISIBLE);
                    }
                    if (mapActivity.tileProgressLayout.getVisibility() != View.VISIBLE) {
                        mapActivity.tileProgressLayout.setVisibility(View.VISIBLE);
                        mapActivity.tileIdleLayout.setVisibility(View.GONE);
                        mapActivity.tileTitleText.setText(R.string.tiles_being_downloaded_title);
                    }
                    // With max fixed at 100, value is a percent; the text is argument, then value,
                    // then "%", so a prefix with 42 ends in "42%".
                    mapActivity.tileProgressBar.setMax(100);
                    mapActivity.tileProgressBar.setProgress(this.value);
                    mapActivity.tileProgressText.setText((String) this.argument + this.value + "%");
                    mapActivity.tileStatusView.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}
