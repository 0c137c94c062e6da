package h8;

public final class ClassHolder implements a_2 {
    public final Class jClass;

    @Override
    public final Class a() {
        return jClass;
    }

    public ClassHolder(Class jClass) {
        w7.e_2.h(jClass, "jClass");
        this.jClass = jClass;
    }

    /**
     * Equal when both wrap equal classes; hashCode uses the same class, keeping the contract.
     */
    @Override
    public final boolean equals(Object other) {
        return other instanceof h8.ClassHolder && w7.e_2.c(jClass, ((h8.ClassHolder)other).jClass);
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
