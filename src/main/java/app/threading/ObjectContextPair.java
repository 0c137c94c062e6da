/*
 * Immutable pair of any object and an EventHandler, with both fields set once.
 */
package app.threading;

public final class ObjectContextPair {

    public final Object first;
    public final t7.EventHandler second;

    public ObjectContextPair(Object first, t7.EventHandler second) {
        this.first = first;
        this.second = second;
    }
}
