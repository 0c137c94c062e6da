package api;

/**
 * A registered listener (Play services' listener holder): result is the listener that
 * notifications go to, or null once it was cleared.
 */
public final class ListenerRegistration {
    public volatile Object result;

    public ListenerRegistration(Object result) {
        this.result = result;
    }

    public void clear() {
        result = null;
    }
}
