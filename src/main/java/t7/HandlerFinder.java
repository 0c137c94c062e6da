package t7;

import java.util.Map;

/**
 * Finds the event producers (f) and subscribers (g) of a listener object, by event type (the
 * handler finder of the Otto event bus, an interface the library keeps package-private).
 */
public interface HandlerFinder {
    Map f(Object target);

    Map g(Object target);
}
