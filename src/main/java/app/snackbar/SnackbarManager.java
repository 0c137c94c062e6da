package app.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.callbacks.SnackbarHandlerCallback;

/**
 * Tracks the current and the next snackbar record and schedules their timeouts.
 */
public final class SnackbarManager {
    /**
     * Created lazily on first getInstance() and then shared by all callers.
     */
    public static SnackbarManager instance;

    public final Handler handler;
    /**
     * Guards currentRecord in the pause and resume paths.
     */
    public final Object lock = new Object();

    public SnackbarRecord currentRecord;
    public SnackbarRecord nextRecord;

    public SnackbarManager() {
        // Bound to the main looper, so timeout messages are always handled on the main thread.
        handler = new Handler(Looper.getMainLooper(), new SnackbarHandlerCallback(this, 1));
    }

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /**
     * Returns false when the record's callback is gone, and then nothing is sent. Otherwise the
     * record's pending timeout is dropped first, so it cannot fire after this dismiss.
     */
    public boolean dispatchDismiss(SnackbarRecord record, int event) {
        SnackbarCallback callback = record.callback.get();
        if (callback != null) {
            // Make sure we remove any pending messages for the record
            handler.removeCallbacksAndMessages(record);
            BaseSnackbar.uiHandler.sendMessage(
                    BaseSnackbar.uiHandler.obtainMessage(1, event, 0, callback.content));
            return true;
        }
        return false;
    }

    public boolean isCurrent(SnackbarCallback callback) {
        // Compares by identity, and is false when either side is null.
        return currentRecord != null && callback != null && currentRecord.callback.get() == callback;
    }

    /**
     * Pauses the timeout of the current record if it belongs to the given callback.
     */
    public void pauseTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            // The paused flag makes repeated pause calls harmless.
            if (isCurrent(callback) && !currentRecord.paused) {
                currentRecord.paused = true;
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    /**
     * Resumes the timeout of the current record if it belongs to the given callback.
     */
    public void resumeTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && currentRecord.paused) {
                currentRecord.paused = false;
                // Resuming restarts the full duration, not the time that was left.
                scheduleTimeout(currentRecord);
            }
        }
    }

    public void scheduleTimeout(SnackbarRecord record) {
        if (record.duration == -2) {
            // A duration of -2 never times out
            return;
        }

        // -1 falls back to the short default, other non-positive values to the long one
        int duration = record.duration > 0 ? record.duration
                : (record.duration == -1)
                ? 1500 : 2750;

        // The record is the message token. Removing by it first keeps at most one pending timeout
        // per record. Example: duration 4000 waits 4000 ms, -1 waits 1500, and 0 waits 2750.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(
                Message.obtain(handler, 0, record), duration);
    }

    /**
     * Promotes nextRecord to current and asks the UI handler to show it. No timeout is scheduled
     * here.
     */
    public void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            this.nextRecord = null;

            final SnackbarCallback callback = currentRecord.callback.get();
            if (callback != null) {
                BaseSnackbar.uiHandler.sendMessage(
                        BaseSnackbar.uiHandler.obtainMessage(0, callback.content));
            } else {
                // The callback doesn't exist any more, clear out the record
                currentRecord = null;
            }
        }
    }
}
