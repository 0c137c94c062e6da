package gc;

import app.chronology.t_2;

import java.util.concurrent.atomic.AtomicReference;

public final class b_2 extends hc.d_2 {
    public b_2(long instant) {
        super(instant, t_2.P());
    }

    @Override
    public final b_2 b() {
        return this;
    }

    /**
     * Returns this when the millis are unchanged, so the same value keeps the same instance.
     */
    public final b_2 d(long newMillis) {
        return newMillis == e ? this : new b_2(newMillis, f);
    }

    public b_2(Object instant, h_2 zone) {
        super(0);
        if (androidx.fragment.app.f_2.k == null) {
            androidx.fragment.app.f_2.k = new androidx.fragment.app.f_2(9);
        }
        jc.g_2 converter = androidx.fragment.app.f_2.k.b(instant);
        a_2 chronology = converter.d(instant, zone);
        AtomicReference reference = e_2.a;
        // Falls back to t_2.P() when the converter yields no chronology for the given zone.
        if (chronology == null) {
            chronology = t_2.P();
        }
        f = chronology;
        e = converter.a(instant, chronology);
        c();
    }

    public b_2() {
        super(0);
    }

    public b_2(int zone) {}

    public b_2(long instant, a_2 chronology) {
        super(instant, chronology);
    }

    public b_2(long instant, h_2 zone) {
        super(instant, zone);
    }
}
