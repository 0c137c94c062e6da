package n0;

/**
 * The base of the app's observable state holders (what kotlinx.coroutines' AbstractSharedFlow is
 * to its StateFlowImpl; that library is not on the class path): a holds the subscribers' slots,
 * null until the first subscriber comes, then an array made with room for capacity of them.
 */
public abstract class AbstractSharedFlow {
    public final int capacity;
    public Object[] a;

    protected AbstractSharedFlow(int capacity) {
        this.capacity = capacity;
    }
}
