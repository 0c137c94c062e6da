package app.random;

import java.util.Random;

import app.threading.ThreadLocalMode;

/**
 * An implementation of [RandomProvider] that uses per-thread storing.
 *
 */
public final class PerThreadRandomProvider extends kotlin.random.AbstractPlatformRandom {
    /**
     * The [Random] instance we store per-thread.
     */
    public final ThreadLocalMode implStorage = new ThreadLocalMode(2);

    /**
     * Returns the value implStorage holds for the calling thread, cast to Random.
     */
    @Override
    public final Random getImpl() {
        return (Random)this.implStorage.get();
    }
}
