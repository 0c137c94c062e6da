package location;

/**
 * Wraps the callback passed to the client's update registration and removal calls.
 */
public final class ListenerHolder {
    public final LocationCallback callback;
    public final boolean active = true;

    public ListenerHolder(LocationCallback callback) {
        this.callback = callback;
    }
}
