package app.threading;

/**
 * Immutable holder of an object and an EventHandler; either may be null.
 */
public final class ObjectContextPair {

    public final Object first;
    public final EventHandler second;

    public ObjectContextPair(Object first, EventHandler second) {
        this.first = first;
        this.second = second;
    }
}
