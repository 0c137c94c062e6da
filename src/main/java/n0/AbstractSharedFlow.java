package n0;

/**
 * The base of the app's observable state holders (what kotlinx.coroutines' AbstractSharedFlow is
 * to its StateFlowImpl; the library keeps that class internal): slots holds the subscribers' slots,
 * null until the first subscriber comes, then an array made with room for capacity of them.
 */
public abstract class AbstractSharedFlow {
    public final int capacity;
    public Object[] slots;

    protected AbstractSharedFlow(int capacity) {
        this.capacity = capacity;
    }
}
