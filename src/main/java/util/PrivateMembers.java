package util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches fields and methods that a library class keeps private or package-private, for the
 * first-commit copies of library code that work on the real library objects' own state.
 */
public final class PrivateMembers {
    private PrivateMembers() {
    }

    public static Object get(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner.getClass(), name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the method of that name taking as many arguments as given. */
    public static Object call(Object owner, String name, Object... args) {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(owner, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // what the method itself throws goes on unchanged
                        if (e.getCause() instanceof RuntimeException) {
                            throw (RuntimeException) e.getCause();
                        }
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("No method " + name + " in " + owner.getClass().getName());
    }

    private static Field field(Class type, String name) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new IllegalStateException("No field " + name + " in " + type.getName());
    }
}
