package gc;

/**
 * I() and J() return this. m() returns null.
 */
public final class f_2 extends ic.c_2 {
    @Override
    public final a_2 I() {
        return this;
    }

    @Override
    public final a_2 J(h_2 zone) {
        return this;
    }

    @Override
    public final h_2 m() {
        return null;
    }

    @Override
    public final String toString() {
        return f_2.class.getName();
    }
}
