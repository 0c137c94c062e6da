/*
 * Creates threads that all share the name and daemon flag given at construction.
 */
package app.util.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Creates threads with a fixed name and daemon flag.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, this.name);
        // Daemon threads do not keep the JVM alive once all non-daemon threads end.
        thread.setDaemon(this.daemon);
        return thread;
    }
}
