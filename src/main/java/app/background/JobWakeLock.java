/*
 * Keeps the device awake for queued work with two partial wake locks named after the component:
 * one for launching the service and one for running work. held, guarded by this object's monitor,
 * makes repeated acquire or release calls take effect once. Both locks are not reference-counted,
 * so one release ends any number of acquires.
 */
package app.background;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

public final class JobWakeLock extends WorkWakeLock {

    /**
     * Lock held while launching the JobService.
     */
    public final PowerManager.WakeLock launchLock;
    /**
     * Lock held while running work.
     */
    public final PowerManager.WakeLock runLock;
    /**
     * We currently have the run wake lock held.
     */
    public boolean held;

    public JobWakeLock(Context context, ComponentName component) {
        context.getApplicationContext();
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        launchLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, component.getClassName()
                + ":launch");
        launchLock.setReferenceCounted(false);
        runLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                component.getClassName() + ":run");
        runLock.setReferenceCounted(false);
    }

    @Override
    public final void release() {
        synchronized (this) {
            if (held) {
                held = false;
                runLock.release();
            }
        }
    }

    @Override
    public final void acquire() {
        synchronized (this) {
            if (!held) {
                held = true;
                // 600 * 1000 ms is ten minutes, after which the run lock lapses by itself if
                // release has not come. The launch lock is dropped once the run lock holds the
                // device awake.
                runLock.acquire(600 * 1000);
                launchLock.release();
            }
        }
    }

    @Override
    public final void checkpoint() {
        synchronized (this) {
        }
    }
}
