/*
 * Runs a foreground Android service that bulk-downloads the map tiles of one layer, zoom level by
 * zoom level, and reports progress in notification id 2. run() turns every key in tileLists into a
 * TileRequest, hands it to the shared TileLoader and then waits on the service's own monitor. The
 * loader reports each result through onTileFinished, which counts bytes and successes, puts failed
 * requests on retryQueue and sets stopped or aborted. activeCount, retryQueue and the stopped,
 * aborted and slowedDown flags are the state shared between those two threads. onStartCommand
 * picks the layer, tileLists must be set before run() starts, and the static instance lets other
 * code query the live service.
 */
package no.soldetec.tasks.tiles;

import compat.ForegroundHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import notifications.NotificationChannels;

import app.map.MapLayer;

import background.CompatNotificationBuilder;
import app.background.NotificationAction;

import app.callback.DispatchTask;

import app.dravetra.AppUtil;

import app.search.MapActivityRunnable;

import app.tasks.TileDownloadBinder;

import app.tiles.Tile;
import app.tiles.TileCallback;
import app.tiles.TileLoadRunnable;
import app.tiles.TileLoader;
import app.tiles.TileRequest;
import app.tiles.TileUtil;

import compat.ColorHelper;

import util.StringUtils;

import projection.Projection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class TileDownloadService extends Service implements Runnable, TileCallback {
    /**
     * Set in onCreate and cleared in onDestroy, so the static status methods see a service only
     * while it is alive; a later onCreate replaces it.
     */
    public static TileDownloadService instance;
    /**
     * Every bound client receives this same binder from onBind.
     */
    public final TileDownloadBinder binder = new TileDownloadBinder(this);
    public int serviceId = 0;
    /**
     * Counts onCreate calls in the process; each new service takes the next value as serviceId,
     * which only tags log lines.
     */
    public static int serviceCount;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Read from the start intent and passed into each TileRequest; when true, waitForNetwork also
     * waits for Wi-Fi and updateProgress shows the paused text while wifiAvailable is false.
     */
    public boolean onlyWiFi = false;
    /**
     * Maps an Integer zoom level to an ArrayList of tile key strings, as run() casts it; it must
     * be set before run() starts.
     */
    public Hashtable tileLists = null;
    /**
     * Layer resolved from the mapName extra; its minZoom also serves as the per-tile retry limit
     * in onTileFinished.
     */
    public MapLayer tileSource = null;

    /**
     * Requests handed to the TileLoader whose callback has not arrived yet; it is raised before
     * each enqueue and lowered in onTileFinished, so 0 means nothing is in flight.
     */
    public final AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Failed TileRequests waiting to be re-enqueued; onTileFinished appends on the loader's thread
     * and run() removes from the front, relying on Vector's synchronized methods.
     */
    public final Vector retryQueue = new Vector();

    public long bytesDownloaded = 0;
    public int tilesDone = 0;

    /**
     * Starts at 1 and is overwritten with a tile's loadState when a failure aborts or gives up a
     * tile; getErrorMessage turns it into text and returns null only for 0.
     */
    public int errorCode = 1;

    public Handler handler = null;
    public HandlerThread handlerThread = null;

    /**
     * stopped ends the download normally and aborted ends it with an error; run() checks both
     * before each key and before each wait, and the final notification depends on aborted.
     */
    public boolean stopped = false;
    public boolean aborted = false;
    public int totalTiles = 0;
    public boolean wifiAvailable = false;
    public boolean pausedNoWifi = false;
    /**
     * Set by onTileFinished when the latest result was put back for retry; waitForNetwork only
     * blocks while it is true and then clears it.
     */
    public boolean slowedDown = false;

    public Notification.Builder notificationBuilder;
    public CompatNotificationBuilder compatBuilder;
    public NotificationManager notificationManager;

    /**
     * Optional map screen; when set, progress and status changes are posted to it with
     * runOnUiThread.
     */
    public MapActivity mapActivity = null;

    /**
     * retryCount is raised only on the NOT_FOUND retry paths and only appears in log lines;
     * failedCount counts tiles given up on NOT_FOUND, and more than 20 of them abort the download.
     */
    public int retryCount = 0;
    public int failedCount = 0;

    /**
     * This method will return the last status message of the service, if there was an
     * error while working.
     * @return error message or status message
     */
    public static String getStatusMessage() {
        // Prefers the error text; the paused-without-Wi-Fi text is used only when getErrorMessage
        // returns null, and with no live instance the result is null.
        String msg = null;
        try {
            if (instance != null) {
                msg = instance.getErrorMessage();
                if (msg == null && instance.pausedNoWifi) {
                    msg = instance.getResources().getString(R.string.alnozo_paused_no_wifi);
                }
            }
        } catch (NullPointerException e) {
            return null;
        }
        return msg;
    }

    public static boolean isRunning() {
        // True exactly while instance is set, that is from onCreate until onDestroy of the latest
        // service.
        boolean running = false;
        try {
            if (instance != null) {
                running = true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return running;
    }

    public final void logMessage(String msg) {
        Log.d("TileDownloadService", "Service id " + serviceId + ": " + msg);
    }

    /**
     * This method will describe the error-code that is set from an active tile-load.
     * @return error message or NULL if no error.
     */
    public final String getErrorMessage() {
        // Code 5 gets its own message; any other non-zero code gets the generic stop message, a
        // colon and StringUtils.describeError of that code, for example after an abort with state
        // 4.
        if (errorCode == 5) {
            return getResources().getString(R.string.alnozo_error_stopped_download_kartverket);
        } else if (errorCode != 0) {
            return (getResources().getString(R.string.alnozo_error_stopped_download) + ": " +
                    StringUtils.describeError(errorCode));
        }
        return null;
    }

    /**
     * The TileRequest object given here represents a tile that just finished download. If this
     * tile failed, add it to the retry-queue.
     * @param job The finished TileRequest.
     * @param success true or false if loading success
     */
    @Override
    public final void onTileFinished(TileRequest job, boolean success) {
        // Called by the TileLoader once per enqueued request; slow records whether this result was
        // queued again, and it feeds both slowedDown and the stop check below.
        boolean slow = false;
        // The whole update runs under the monitor run() waits on, so counters, queue and flags
        // change together before run() is woken.
        synchronized(this) {
            // Decremented first, so cnt is the number of requests still outstanding after this
            // one.
            int cnt = activeCount.decrementAndGet();
            bytesDownloaded += job.tile.fileSize;
            switch(job.tile.loadState) {
                // States 4 and 11 abort the whole download at once, without any retry.
                case 4:
                case 11:
                    errorCode = job.tile.loadState;
                    aborted = true;
                    break;

                // For state 5, logged as NOT_FOUND, attempts fall into three bands measured
                // against tileSource.minZoom: with minZoom 2, attempts 1 and 2 retry directly, 3
                // to 6 retry with the quad's cache enabled, and from 7 the tile is given up.
                case 5:
                    job.tile.attempts++;
                    if (job.tile.attempts <= tileSource.minZoom) {
                        retryQueue.add(job);
                        retryCount++;
                        Log.e("TileDownloadService", job.tile.key + "status:NOT_FOUND => slow down. num Retries " + job.tile.attempts + " total retries " + retryCount);
                        slow = true;
                    } else if (job.tile.attempts > tileSource.minZoom * 3) {
                        // Past three times the limit the tile is given up, the struggle warning is
                        // shown and failedCount grows; the 21st tile given up this way aborts the
                        // download.
                        errorCode = job.tile.loadState;
                        failedCount++;
                        Log.e("TileDownloadService", job.tile.key + " status: NOT_FOUND - num failed " + failedCount);
                        if (mapActivity != null) {
                            // Views may only be touched on the main thread, so from any other
                            // thread the change is posted as MapActivityRunnable with code 1.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                mapActivity.struggleWarningView.setText(R.string.map_services_struggle_warning);
                                mapActivity.struggleWarningView.setVisibility(View.VISIBLE);
                            } else {
                                mapActivity.runOnUiThread(new MapActivityRunnable(1, mapActivity));
                            }
                        }
                        if (failedCount > 20) {
                            aborted = true;
                        }
                    } else {
                        Log.e("TileDownloadService", job.tile.key + "status:NOT_FOUND => slow down (2). num Retries " + job.tile.attempts + " total retries " + retryCount);
                        retryQueue.add(job);
                        job.quad.cacheEnabled = true;
                        job.quad.cacheTime = System.currentTimeMillis();
                        retryCount++;
                        Log.e("TileDownloadService", job.tile.key + " status:NOT_FOUND => slow down. num Retries " + job.tile.attempts + " total retries " + retryCount);
                        slow = true;
                    }
                    break;

                // These states are requeued without raising attempts, so they never reach a limit
                // or abort the download; the request's quad gets caching enabled with the current
                // time.
                case 12:
                case 9:
                case 6:
                    retryQueue.add(job);
                    job.quad.cacheEnabled = true;
                    job.quad.cacheTime = System.currentTimeMillis();
                    Log.e("TileDownloadService", job.tile.key + " status:OVERUSE/NO_WIFI/NETWORK_ERROR => slow down. num Retries " + job.tile.attempts + " total retries " + retryCount);
                    slow = true;
                    break;

                case 1:
                    // The notification is refreshed only on every tenth success, for example after
                    // tiles 10, 20 and 30, to limit notification reposts.
                    tilesDone++;
                    if ((tilesDone % 10) == 0) {
                        updateProgress();
                    }
                    break;

                // Any other state gets the plain limit: up to minZoom attempts are requeued, after
                // that the download aborts with that state as errorCode.
                default: {
                    Log.e("TileDownloadService", job.tile.key + " status: " + StringUtils.describeStatus(job.tile.loadState));
                    job.tile.attempts++;
                    if (job.tile.attempts <= tileSource.minZoom) {
                        retryQueue.add(job);
                        job.quad.cacheEnabled = true;
                        job.quad.cacheTime = System.currentTimeMillis();
                        slow = true;
                    } else {
                        errorCode = job.tile.loadState;
                        aborted = true;
                    }
                    Log.e("TileDownloadService", job.tile.key + " status: NONE");
                }
            }

            // Overwritten by each result, so it reflects only the most recently finished tile.
            slowedDown = slow;
            // The download counts as done only when nothing is in flight, nothing waits for retry
            // and this result was not requeued; a last updateProgress shows the final figures
            // before stopped is set.
            if (cnt == 0 && retryQueue.size() == 0 && slow == false) {
                updateProgress();
                stopped = true;
            }

            synchronized (this) {
                // Wakes run(), which either re-enqueues retries or leaves its wait loop once
                // stopped or aborted is set.
                this.notify();
            }
        }
    }

    /**
     * Update the progress by changing the % downloaded in the notification.
     */
    public final void updateProgress() {
        // Skipped once the service is destroyed or the download aborted, so the failure
        // notification written at the end of run() is not overwritten.
        if (instance == null || aborted) {
            return;
        }
        // Truncated integer percent: 37 of 120 tiles gives 30.83, shown as 30%.
        int percentDone = (int)(100d * ((double)tilesDone / (double)totalTiles));
        // Produces text such as "12.35 MB " that precedes the percent in the notification and on
        // the map screen.
        String mb = String.format("%.2f MB ", TileUtil.bytesToMegabytes(bytesDownloaded));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android Version >= 8
            notificationBuilder.setContentText(mb + percentDone + "%");
            notificationBuilder.setProgress(totalTiles, tilesDone, false);
            // While Wi-Fi is required but wifiAvailable is false the sub-text shows the paused
            // message and pausedNoWifi is set; the sub-text is cleared on the first update after
            // that condition ends.
            if (onlyWiFi && !wifiAvailable) {
                pausedNoWifi = true;
                notificationBuilder.setSubText(getString(R.string.alnozo_paused_no_wifi));
            } else if (pausedNoWifi) {
                pausedNoWifi = false;
                notificationBuilder.setSubText(null);
            }
            // Reposting under id 2 updates the foreground notification in place.
            notificationManager.notify(2, notificationBuilder.build());
        } else {
            // Below Android 8 the same values go into CompatNotificationBuilder fields, with each
            // text shortened through limitLength.
            compatBuilder.contentText = CompatNotificationBuilder.limitLength(mb + percentDone + "%");
            compatBuilder.progressMax = totalTiles;
            compatBuilder.progress = tilesDone;
            compatBuilder.progressIndeterminate = false;
            if (onlyWiFi && !wifiAvailable) {
                pausedNoWifi = true;
                compatBuilder.subText = CompatNotificationBuilder.limitLength(getString(R.string.alnozo_paused_no_wifi));
            } else if (pausedNoWifi) {
                pausedNoWifi = false;
                compatBuilder.subText = CompatNotificationBuilder.limitLength(null);
            }
            notificationManager.notify(2, compatBuilder.build());
        }
        if  (mapActivity != null) {
            // The map screen gets the same percent and size text as DispatchTask code 8 on its UI
            // thread.
            mapActivity.runOnUiThread(new DispatchTask(mapActivity, percentDone, mb, 8));
        }
    }

    public final void stopDownload() {
        // Handles the notification's stop button: marks the download stopped, removes notification
        // 2, posts MapActivityRunnable code 2 to the map screen and asks the system to stop the
        // service, which leads to onDestroy.
        stopped = true;
        // Dismiss the notification
        if (notificationManager != null) {
            notificationManager.cancel(2);
        }
        if  (mapActivity != null) {
            mapActivity.runOnUiThread(new MapActivityRunnable(2, mapActivity));
        }
        stopSelf();
    }

    public final void waitForNetwork() {
        // Only blocks after a tile was requeued; the condition groups as (onlyWiFi and no Wi-Fi)
        // or not AppUtil.isSlowConnection(), each pass sleeps 5 seconds, and interrupts are
        // swallowed so only that condition ends the wait.
        if (slowedDown) {
            while (onlyWiFi && !AppUtil.isWifiConnected() || !AppUtil.isSlowConnection()) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
        // Cleared even when no wait happened, so later calls pass straight through until a new
        // retry sets it again.
        slowedDown = false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Logs the bind with an HH:mm:ss timestamp before handing out the shared binder.
        logMessage(timeFormat.format(new Date(System.currentTimeMillis())) + ": Bind service " + serviceId);
        return binder;
    }
    @Override
    public final void onCreate() {
        // Publishing instance here lets isRunning and getStatusMessage see the service before any
        // start command arrives.
        instance = this;
        serviceId = ++serviceCount;
        logMessage(timeFormat.format(new Date(System.currentTimeMillis())) + ": Service created " + serviceId);
        // Sampled once at creation; updateProgress uses this value for the paused display.
        wifiAvailable = AppUtil.isWifiConnected();
        // The background HandlerThread and its Handler live as long as the service and are
        // released in onDestroy.
        handlerThread = new HandlerThread("TileDownloadThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }
    @Override
    public final void onDestroy() {
        // Clearing instance first makes updateProgress and the end of run() skip their
        // notification work from here on.
        instance = null;
        stopped = true;
        if (tileLists != null) {
            for (Integer zoom : new ArrayList<Integer>(tileLists.keySet())) {
                ((ArrayList) tileLists.get(zoom)).size();
            }
        }
        // Drain the pending load queue and reset the state of the queued tiles
        TileLoader loader = TileLoader.getInstance();
        // The queue belongs to the TileLoader singleton, so every pending TileLoadRunnable in it
        // is removed, and each polled request's tile gets state 1.
        while (!loader.pendingLoadQueue.isEmpty()) {
            TileLoadRunnable r = (TileLoadRunnable) loader.pendingLoadQueue.poll();
            if (r != null) {
                r.request.tile.state = 1;
            }
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);

        if (handler != null) {
            // Queued messages are dropped before the thread's looper is quit.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
        super.onDestroy();
    }
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates a sticky service after killing it;
        // without start data the service stops itself instead of resuming.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Handle 'stop'-button on the notification
        String action = intent.getAction();
        // Matches the action of the stop intent built in run() and attached to the notification's
        // stop button.
        if (action != null && action.equals("stop_tile_download_service")) {
            stopDownload();
            return START_NOT_STICKY;
        }
        logMessage(timeFormat.format(new Date(System.currentTimeMillis())) + ": Service started " + serviceId);
        // Only onlyWiFi and the layer are taken from the intent; tileLists and totalTiles are not
        // read here.
        onlyWiFi = intent.getBooleanExtra("onlyWiFi", false);
        intent.getIntExtra("zoom", 0);

        String mapName = intent.getStringExtra("mapName");
        // The name is looked up among base layers first and then among overlay layers; if neither
        // matches, tileSource stays null.
        tileSource = ApplicationController.instance.getServiceRegistry().findLayer(mapName);
        if (tileSource == null) {
            tileSource = ApplicationController.instance.getServiceRegistry().findOverlayLayer(mapName);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which then
        // delivers the null intent handled above.
        return START_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        logMessage(timeFormat.format(new Date(System.currentTimeMillis())) + ": Unbind service " + serviceId);
        // onUnbind runs once all clients have unbound, and the progress notification is removed at
        // that point.
        if (notificationManager != null) {
            notificationManager.cancel(2);
        }
        return super.onUnbind(intent);
    }

    // The actual task
    @Override
    public final void run() {
        // Blocks its calling thread until the download stops or aborts; any exception inside is
        // logged and the final notification is still written.
        try {
            Context context = getApplicationContext();

            // Prepare the notification for bind/ foreground intents
            String ns = Context.NOTIFICATION_SERVICE;

            Intent activityIntent = new Intent(Intent.ACTION_MAIN);
            String className;
            try{
                // The activity class name comes from a string resource, falling back to the app's
                // package name plus .MapActivity when the resource is missing.
                className = getResources().getString(R.string.map_activity_package) + ".MapActivity";
            }
            catch(Resources.NotFoundException exc){
                className = (getPackageName() + ".MapActivity");
            }
            activityIntent.setComponent(new ComponentName(getPackageName(), className));
            activityIntent.setPackage(getPackageName());
            // Single-top launch reuses the map screen when it is already on top instead of
            // stacking a new one.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.setAction("map_list_tile_download_service");
            // Android 12 and later require an explicit mutability flag on pending intents, so both
            // use FLAG_IMMUTABLE.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

            // Delivered to onStartCommand with the stop_tile_download_service action, which calls
            // stopDownload.
            Intent stopServiceIntent = new Intent(this, TileDownloadService.class);
            stopServiceIntent.setAction("stop_tile_download_service");
            className = "no.soldetec.tasks.tiles.TileDownloadService";
            stopServiceIntent.setComponent(new ComponentName(getPackageName(), className));
            stopServiceIntent.setPackage(getPackageName());
            PendingIntent cancelIntent = PendingIntent.getService(this, 0, stopServiceIntent, PendingIntent.FLAG_IMMUTABLE);

            notificationManager = (NotificationManager) getSystemService(ns);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android Version >= 8
                Notification.Action stopAction = android.support.v4.media.Api23Impl.newActionBuilder(android.support.v4.media.Api23Impl.stopActionIcon(this),
                        getResources().getString(R.string.stop), cancelIntent).build();
                // Android 8 and later need a channel id, here the tile download channel.
                notificationBuilder = new Notification.Builder(this, NotificationChannels.TILE_DOWNLOAD_CHANNEL_ID);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setContentTitle(getResources().getString(R.string.downloading_tiles));
                notificationBuilder.setSmallIcon(R.drawable.ic_notify_map);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setOngoing(true);
                // The bar starts with tileLists.size() as maximum, one step per zoom level, until
                // the first updateProgress switches it to totalTiles.
                notificationBuilder.setProgress(tileLists.size(), 0, false);
                notificationBuilder.addAction(stopAction);
                notificationBuilder.setColor(ColorHelper.getColor(this, R.color.theme_primary_color));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ForegroundHelper.setImmediate(notificationBuilder);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the start goes through ForegroundHelper; Android 8 and 9
                    // pass id 2 directly.
                    ForegroundHelper.startTileDownloadForeground(this, notificationBuilder.build());
                } else { // Android Version 8 - 9
                    startForeground(2, notificationBuilder.build());
                }

            } else { // Android Version < 8
                // Below Android 8 there are no channels, so the compat builder is filled field by
                // field.
                compatBuilder = new CompatNotificationBuilder(context);
                compatBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, false);

                compatBuilder.contentTitle = CompatNotificationBuilder.limitLength(getResources().getString(R.string.downloading_tiles));
                compatBuilder.notification.icon = R.drawable.ic_notify_map;
                compatBuilder.contentIntent = contentIntent;
                compatBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                compatBuilder.progressMax = tileLists.size();
                compatBuilder.progress = 0;
                compatBuilder.progressIndeterminate = false;
                compatBuilder.actions.add(new NotificationAction(R.drawable.ic_stop, getResources().getString(R.string.stop), cancelIntent));
                compatBuilder.color = ColorHelper.getColor(this, R.color.theme_primary_color);
                // No sound for this notification
                Notification notification = compatBuilder.notification;
                notification.sound = null;
                // Stream type -1 and a single zero vibration entry also keep the frequent progress
                // reposts from alerting.
                notification.audioStreamType = -1;
                notification.audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                compatBuilder.notification.vibrate = new long[] { 0 };

                startForeground(2, compatBuilder.build());
            }

            // Sorted ascending, so every tile of a lower zoom is enqueued before any tile of the
            // next zoom.
            Set<Integer> zoomLevels = tileLists.keySet();
            ArrayList<Integer> zoomlevels = new ArrayList<Integer>(zoomLevels);
            Collections.sort(zoomlevels);
            outerloop:
            for (int zoom : zoomlevels) {
                ArrayList<String> tileNames = (ArrayList<String>) tileLists.get(zoom);
                for (String key : tileNames) {
                    // Checked before each key, so a stop or abort from onTileFinished or
                    // stopDownload ends both loops at once.
                    if (stopped || aborted) break outerloop;

                    // Runs before the null check, so even a null key may wait when the previous
                    // result was requeued.
                    waitForNetwork();
                    if (key == null) continue;
                    {
                        Tile tile = new Tile();
                        tile.zoom = zoom;
                        tile.gridOrigin = Projection.parseTileKey(key);
                        tile.key = key;
                        // The service is passed as callback, so each load ends in onTileFinished.
                        TileRequest job = new TileRequest(tile, zoom, tileSource, this, onlyWiFi, false);
                        job.cancelled = true;
                        // Counted before enqueueing, so the callback's decrement never runs ahead
                        // of its increment.
                        activeCount.incrementAndGet();
                        TileLoader.getInstance().enqueueLoad(job);
                    }
                    // Pending retries are re-enqueued after every new tile, so failed tiles are
                    // retried while new ones are still being added, each after waitForNetwork.
                    while (retryQueue.size() > 0) {
                        waitForNetwork();
                        activeCount.incrementAndGet();
                        TileRequest job = (TileRequest) retryQueue.remove(0);
                        TileLoader.getInstance().enqueueLoad(job);
                    }

                }
            }


            // After all keys are enqueued, this loop keeps re-enqueuing retries until
            // onTileFinished sets stopped or aborted; retries are held back while
            // TileFlags.lowStorageWarningShown is true.
            while (!stopped && !aborted) {
                try {
                    while (retryQueue.size() > 0 && !com.bumptech.glide.TileFlags.lowStorageWarningShown) {
                        waitForNetwork();
                        activeCount.incrementAndGet();
                        TileRequest job = (TileRequest)retryQueue.remove(0);
                        TileLoader.getInstance().enqueueLoad(job);
                    }

                    // The flags are re-checked under the same monitor onTileFinished holds when it
                    // sets stopped and notifies, so a stop that happened just before is not waited
                    // for.
                    synchronized (this) {
                        if (!stopped && !aborted) {
                            wait();
                        }
                    }
                } catch(InterruptedException e) {
                    // An interrupt leaves the wait loop and goes on to the final notification.
                    break;
                }
            }

        } catch (Exception e) {
            Log.e("AlnoZoTilesTask", "Exception during alnozo", e);
        }
        // Recomputed after the loop; mb has two decimals and no unit, for example "12.35", because
        // the texts below add " MB " themselves.
        int percentDone = (int)(100d * ((double)tilesDone / (double)totalTiles));
        String mb = String.format("%.2f", TileUtil.bytesToMegabytes(bytesDownloaded));
        // Nothing is shown when onDestroy already ran while run() was working.
        if (instance != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android Version >= 8
                if (aborted) {
                    notificationBuilder.setColor(ColorHelper.getColor(this, R.color.md_red_500));
                    // The struggle title is used once at least 20 NOT_FOUND tiles were given up;
                    // other aborts get the generic failure title.
                    if (failedCount >= 20) {
                        notificationBuilder.setContentTitle(getResources().getString(R.string.map_services_struggle_warning_short));
                    } else {
                        notificationBuilder.setContentTitle(getResources().getString(R.string.downloading_tiles_failed_title));
                    }
                    notificationBuilder.setContentText(getErrorMessage());
                    notificationBuilder.setSubText(mb + " MB " + percentDone + "%");
                    // setProgress(0, 0, false) removes the progress bar.
                    notificationBuilder.setProgress(0, 0, false);
                } else {
                    notificationBuilder.setContentText(getString(R.string.download_complete) + " " + mb + " MB " + percentDone + "%");
                    notificationBuilder.setProgress(0, 0, false);
                    // No longer ongoing, so the user can swipe the completion notice away.
                    notificationBuilder.setOngoing(false);
                }
                notificationManager.notify(2, notificationBuilder.build());
            } else { // Android Version < 8
                if (aborted) {
                    compatBuilder.color = ColorHelper.getColor(this, R.color.md_red_500);
                    if (failedCount >= 20) {
                        compatBuilder.contentTitle = CompatNotificationBuilder.limitLength(getResources().getString(R.string.map_services_struggle_warning_short));
                    } else {
                        compatBuilder.contentTitle = CompatNotificationBuilder.limitLength(getResources().getString(R.string.downloading_tiles_failed_title));
                    }
                    compatBuilder.subText = CompatNotificationBuilder.limitLength(mb + " MB " + percentDone + "%");
                    compatBuilder.contentText = CompatNotificationBuilder.limitLength(getErrorMessage());
                    compatBuilder.progressMax = 0;
                    compatBuilder.progress = 0;
                    compatBuilder.progressIndeterminate = false;
                } else {
                    compatBuilder.contentText = CompatNotificationBuilder.limitLength(getString(R.string.download_complete) + " " + mb + " MB " + percentDone + "%");
                    compatBuilder.progressMax = 0;
                    compatBuilder.progress = 0;
                    compatBuilder.progressIndeterminate = false;
                    compatBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
                }
                notificationManager.notify(2, compatBuilder.build());
            }

            // Remove the sticky notification
            if (!aborted) {
                // On success the map screen gets MapActivityRunnable code 2 and the service leaves
                // the foreground; DETACH on Android 7 and later and false below both keep the
                // finished notification visible.
                if (mapActivity != null) {
                    mapActivity.runOnUiThread(new MapActivityRunnable(2, mapActivity));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android Version >= 7
                    stopForeground(STOP_FOREGROUND_DETACH);
                } else { // Android Version < 7
                    stopForeground(false);
                }
            } else if (mapActivity != null) {
                // After an abort the map screen receives the last figures as DispatchTask code 8
                // and then MapActivityRunnable code 0, and run() does not leave the foreground on
                // this path.
                mapActivity.runOnUiThread(new DispatchTask(mapActivity, percentDone, mb, 8));
                if (aborted || pausedNoWifi) {
                    MapActivity activity = mapActivity;
                    activity.runOnUiThread(new MapActivityRunnable(0, activity));
                }
            }
        }
    }
}
