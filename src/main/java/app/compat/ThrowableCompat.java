/*
 * Looks up, once at class load, the public Throwable method named addSuppressed that takes exactly
 * one Throwable parameter, and publishes it in a static field. The field is null when no such
 * method is found. It then scans the same method array for getSuppressed, stopping at the first
 * match or at the end.
 */
package app.compat;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableCompat {

    /**
     * Null when the running platform's Throwable has no public addSuppressed(Throwable), so
     * callers must check before invoking it.
     */
    public static final Method addSuppressedMethod;

    static {
        Method[] throwableMethods = Throwable.class.getMethods();
        Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
        Method[] methods = throwableMethods;
        int length = methods.length;
        Method method = null;
        int i = 0;
        while (true) {
            if (i >= length) {
                // Reached only after every public method was checked without a match.
                method = null;
                break;
            }
            Method candidate = methods[i];
            if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                Class[] parameterTypes = candidate.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                // The only parameter type, or null when there is not exactly one
                Object singleType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                // A name match alone is not enough: overloads with other or more parameters fall
                // through to the next index.
                if (Intrinsics.areEqual(singleType, Throwable.class)) {
                    method = candidate;
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        Method[] allMethods = throwableMethods;
        int length2 = allMethods.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length2) {
                break;
            } else if (Intrinsics.areEqual(allMethods[i2].getName(), "getSuppressed")) {
                break;
            } else {
                i2++;
            }
        }
    }
}
