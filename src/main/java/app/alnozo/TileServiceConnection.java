/*
 * Binding callback for TileDownloadService. It passes the estimated tile lists to the bound
 * service, resets the service's counters and starts it, then hands the map activity to the service
 * and closes the dialog. onServiceDisconnected only logs.
 */
package app.alnozo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.tasks.TileDownloadBinder;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;

public final class TileServiceConnection implements ServiceConnection {
    public final DownloadClickListener owner;
    public final Activity activity;

    public TileServiceConnection(DownloadClickListener owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        TileDownloadService tileDownloadService = ((TileDownloadBinder) service).service;

        DownloadClickListener owner = this.owner;
        Hashtable tiles = owner.dialog.tilesByZoom;
        tileDownloadService.tileLists = tiles;
        // Every status and counter field is zeroed before a run, so results from an earlier
        // download do not carry over.
        tileDownloadService.stopped = false;
        tileDownloadService.errorCode = 0;
        tileDownloadService.aborted = false;
        tileDownloadService.failedCount = 0;
        tileDownloadService.retryCount = 0;
        tileDownloadService.totalTiles = 0;
        tileDownloadService.tilesDone = 0;
        tileDownloadService.bytesDownloaded = 0;

        // totalTiles is the sum of list sizes over all levels, so lists of 120 and 480 tiles give
        // 600. The service runnable is posted to its handler only when tile lists exist.
        if (tiles != null) {
            Enumeration enumeration = tiles.keys();
            while (enumeration.hasMoreElements()) {
                Integer zoom = (Integer)enumeration.nextElement();
                tileDownloadService.totalTiles += ((ArrayList) tiles.get(zoom)).size();
            }
            tileDownloadService.handler.post(tileDownloadService);
        }

        AlnoZoDialog dialog = owner.dialog;
        if (dialog.getActivity() instanceof MapActivity) {
            // The map screen shows the download's progress and its struggle warnings.
            tileDownloadService.mapActivity = (MapActivity) this.activity;
            ((MapActivity) this.activity).refreshMap();
        }
        // The dialog is dismissed once the service connects, whether or not a download was posted.
        dialog.dismiss();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("AlnoZoDialog", "Tile download service disconnected");
    }
}
