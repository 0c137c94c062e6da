package app.random;

import java.util.Random;

import threads.PerThreadValue;

/**
 * An implementation of [RandomProvider] that uses per-thread storing.
 *
 */
public final class PerThreadRandomProvider extends RandomProvider {
    /**
     * The [Random] instance we store per-thread.
     */
    public final PerThreadValue implStorage = new PerThreadValue(2);

    /**
     * Returns the value implStorage holds for the calling thread, cast to Random.
     */
    @Override
    public final Random getRandom() {
        return (Random)this.implStorage.get();
    }
}
