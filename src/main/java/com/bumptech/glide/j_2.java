package com.bumptech.glide;

/**
 * Holder of the map's zoom transform: f the scale (a Float), g the translation (a Point), h the
 * matrix that maps drawn points to the screen, e whether a zoom or pan is still under way.
 */
public final class j_2 {
    public boolean e;
    public Object f;
    public Object g;
    public Object h;

    public j_2() {
    }

    public j_2(Object f, Object g, Object h) {
        this.f = f;
        this.g = g;
        this.h = h;
    }
}
