package loader;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One background load of an AsyncLoader: cancelled once it was cancelled, status 3 once it has
 * finished.
 */
public final class LoadTask {
    public final AsyncLoader loader;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public volatile int status = 1;

    public LoadTask(AsyncLoader loader) {
        this.loader = loader;
    }
}
