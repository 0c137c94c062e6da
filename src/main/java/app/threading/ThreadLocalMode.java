package app.threading;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Each thread gets its own value, created lazily from mode on its first get().
 */
public final class ThreadLocalMode extends ThreadLocal {
    public final int mode;

    public ThreadLocalMode(int mode) {
        this.mode = mode;
    }

    // Mode 0 holds a queue per thread, mode 2 a Random, any other mode a flag
    @Override
    public final Object initialValue() {
        switch (mode) {
            case 0:
                return new ConcurrentLinkedQueue<>();
            case 2:
                return new java.util.Random();
            default:
                return Boolean.FALSE;
        }
    }
}
