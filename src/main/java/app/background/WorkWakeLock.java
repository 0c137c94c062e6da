package app.background;

/**
 * Implementations keep the device awake while queued work runs.
 */
public abstract class WorkWakeLock {
    /**
     * Take the lock.
     */
    public abstract void acquire();
    /**
     * Give the lock.
     */
    public abstract void release();
    /**
     * Report a new checkpoint.
     */
    public abstract void checkpoint();
}
