/*
 * Wraps a plain java.lang.Class so it can serve as Kotlin's class-based declaration container when
 * Kotlin reflection is absent. Equality and hashing go through the wrapped class, toString marks
 * the missing reflection, and asking for members always throws.
 */
package h8;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KCallable;

public final class ClassHolder implements ClassBasedDeclarationContainer {
    /**
     * The wrapped class; it is never null once the constructor returns.
     */
    public final Class jClass;

    @Override
    public final Class getJClass() {
        return jClass;
    }

    // Members need Kotlin reflection, which is not available (see toString).
    @Override
    public final Collection<KCallable<?>> getMembers() {
        throw new KotlinReflectionNotSupportedError();
    }

    public ClassHolder(Class jClass) {
        // Rejects a null class up front, so equals, hashCode and toString can use jClass without
        // null checks.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jClass, "jClass");
        this.jClass = jClass;
    }

    @Override
    public final boolean equals(Object other) {
        // Two holders are equal only when they wrap equal Class objects, which keeps this
        // consistent with hashCode below.
        return other instanceof h8.ClassHolder && kotlin.jvm.internal.Intrinsics.areEqual(jClass, ((h8.ClassHolder)other).jClass);
    }

    @Override
    public final int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public final String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
