package t7;

import java.util.Map;

/**
 * Finds the event producers and subscribers of a listener object, by event type (the
 * handler finder of the Otto event bus, an interface the library keeps package-private).
 */
public interface HandlerFinder {
    Map findAllProducers(Object target);

    Map findAllSubscribers(Object target);
}
