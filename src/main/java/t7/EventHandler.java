package t7;

import java.lang.reflect.Method;

/**
 * One @Subscribe method of a listener object (Otto's event handler, whose constructor the
 * library keeps package-private).
 */
public final class EventHandler {
    public final Object target;
    public final Method method;

    public EventHandler(Object target, Method method) {
        if (target == null) {
            throw new NullPointerException("EventHandler target cannot be null.");
        }
        if (method == null) {
            throw new NullPointerException("EventHandler method cannot be null.");
        }
        this.target = target;
        this.method = method;
        method.setAccessible(true);
    }
}
