package tasks;

/**
 * A listener added to a Play services task, with the object that guards it: listener is the
 * callback (or the source a continuation completes), task the lock held while it is called.
 */
public final class ListenerHolder {
    public final Object task;
    public Object listener;

    public ListenerHolder(Object task, Object listener) {
        this.task = task;
        this.listener = listener;
    }
}
