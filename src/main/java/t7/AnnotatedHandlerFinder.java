/*
 * Scans the methods a listener class declares itself, checks each @Subscribe and @Produce method
 * against Otto's rules, and files it by event type into the two maps the caller passes in.
 * Subscribers collect into a set per event type, so several methods may handle one type, while
 * each type may have only one producer. Any broken rule throws IllegalArgumentException mid-scan,
 * before either cache is written, so the caller's maps may be left partly filled.
 */
package t7;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The @Produce and @Subscribe methods of listener classes, read once per class (Otto's annotated
 * handler finder, whose caches the library keeps package-private). PRODUCERS_CACHE maps a class to its
 * producers (event type to method), SUBSCRIBERS_CACHE to its subscribers (event type to a set of methods).
 */
public final class AnnotatedHandlerFinder {
    public static final ConcurrentHashMap PRODUCERS_CACHE = new ConcurrentHashMap();
    public static final ConcurrentHashMap SUBSCRIBERS_CACHE = new ConcurrentHashMap();

    /** Reads the annotated methods of listenerClass into the two maps and caches both. */
    public static void loadAnnotatedMethods(Class listenerClass, Map producers, Map subscribers) {
        // getDeclaredMethods includes non-public methods but none inherited from superclasses, so
        // annotated methods declared in a parent class are not found here.
        for (Method method : listenerClass.getDeclaredMethods()) {
            // Bridge methods carry the annotations of the methods they bridge; those are read
            // from the originals.
            if (method.isBridge()) {
                continue;
            }
            if (method.isAnnotationPresent(Subscribe.class)) {
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                            + parameterTypes.length + " arguments.  Methods must require a single argument.");
                }
                // The single parameter's class is the event type, so onEvent(String s) is filed
                // under String.class.
                Class eventType = parameterTypes[0];
                if (eventType.isInterface()) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation on " + eventType
                            + " which is an interface.  Subscription must be on a concrete class type.");
                }
                // The modifier bits are tested directly, so a package-private or protected
                // annotated method is rejected rather than silently skipped.
                if ((method.getModifiers() & Modifier.PUBLIC) == 0) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation on " + eventType
                            + " but is not 'public'.");
                }
                // The first subscriber for a type creates its set; later ones for the same type
                // join it. Being a HashSet, it keeps no method order.
                Set methods = (Set) subscribers.get(eventType);
                if (methods == null) {
                    methods = new HashSet();
                    subscribers.put(eventType, methods);
                }
                methods.add(method);
            } else if (method.isAnnotationPresent(Produce.class)) {
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 0) {
                    throw new IllegalArgumentException("Method " + method + " has @Produce annotation but requires "
                            + parameterTypes.length + " arguments.  Methods must require zero arguments.");
                }
                // The return type is the event type, so a void producer would have nothing to
                // offer.
                if (method.getReturnType() == Void.TYPE) {
                    throw new IllegalArgumentException("Method " + method
                            + " has a return type of void.  Must declare a non-void type.");
                }
                Class eventType = method.getReturnType();
                if (eventType.isInterface()) {
                    throw new IllegalArgumentException("Method " + method + " has @Produce annotation on " + eventType
                            + " which is an interface.  Producers must return a concrete class type.");
                }
                if ((method.getModifiers() & Modifier.PUBLIC) == 0) {
                    throw new IllegalArgumentException("Method " + method + " has @Produce annotation on " + eventType
                            + " but is not 'public'.");
                }
                // This check also counts producers that were already in the caller's map on entry,
                // not only those found in this scan.
                if (producers.containsKey(eventType)) {
                    throw new IllegalArgumentException("Producer for type " + eventType + " has already been registered.");
                }
                producers.put(eventType, method);
            }
        }
        // put replaces any earlier entry for the class, so scanning a class again overwrites its
        // cached maps.
        PRODUCERS_CACHE.put(listenerClass, producers);
        SUBSCRIBERS_CACHE.put(listenerClass, subscribers);
    }
}
