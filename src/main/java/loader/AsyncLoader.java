package loader;

import androidx.loader.content.Loader;

/**
 * A loader that loads in the background: task is the load running now, cancellingTask one being
 * cancelled, listener gets the loaded data unless the loader was abandoned.
 */
public abstract class AsyncLoader {
    public volatile LoadTask task;
    public volatile LoadTask cancellingTask;
    public boolean abandoned;
    public Loader.OnLoadCompleteListener listener;

    /** Starts the load that waits, once no cancelled load is in the way. */
    public abstract void executePendingTask();
}
