package app.threading;

/**
 * Immutable holder of an object and an EventHandler; either may be null.
 */
public final class ObjectContextPair {

    public final Object first;
    public final t7.e_2 second;

    public ObjectContextPair(Object first, t7.e_2 second) {
        this.first = first;
        this.second = second;
    }
}
