package gc;

/**
 * Abstract type whose accessors return c_2 or i_2 instances. I() and J(zone) return an a_2, and
 * m() returns an h_2.
 */
public abstract class a_2 {
    public abstract c_2 A();

    public abstract c_2 B();

    public abstract i_2 C();

    public abstract c_2 D();

    public abstract i_2 E();

    public abstract c_2 F();

    public abstract c_2 G();

    public abstract i_2 H();

    public abstract a_2 I();

    /**
     * f_2 ignores the zone here and returns itself.
     */
    public abstract a_2 J(h_2 zone);

    public abstract c_2 K();

    public abstract c_2 L();

    public abstract c_2 M();

    public abstract i_2 N();

    public abstract i_2 a();

    public abstract c_2 b();

    public abstract c_2 c();

    public abstract c_2 d();

    public abstract c_2 e();

    public abstract c_2 f();

    public abstract c_2 g();

    public abstract i_2 h();

    public abstract c_2 i();

    public abstract i_2 j();

    public abstract long k(int year);

    public abstract long l(int tick, int year, int month, int value);

    /**
     * May return null, as f_2 does.
     */
    public abstract h_2 m();

    public abstract c_2 n();

    public abstract i_2 o();

    public abstract c_2 p();

    public abstract c_2 q();

    public abstract i_2 r();

    public abstract i_2 s();

    public abstract c_2 t();

    @Override
    public abstract String toString();

    public abstract c_2 u();

    public abstract c_2 v();

    public abstract c_2 w();

    public abstract i_2 x();

    public abstract c_2 y();

    public abstract i_2 z();
}
