package t7;

import java.lang.reflect.Method;

/**
 * One @Produce method of a listener object (Otto's event producer, whose constructor the library
 * keeps package-private).
 */
public final class EventProducer {
    public final Object target;
    public final Method method;

    public EventProducer(Object target, Method method) {
        if (target == null) {
            throw new NullPointerException("EventProducer target cannot be null.");
        }
        if (method == null) {
            throw new NullPointerException("EventProducer method cannot be null.");
        }
        this.target = target;
        this.method = method;
        method.setAccessible(true);
    }
}
