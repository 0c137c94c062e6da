package com.google.android.material.bottomappbar;

import visibility.FabVisibilityCallback;

/**
 * Holds the d_2 that made it. Its E() callback does nothing.
 */
public final class c_2 extends FabVisibilityCallback {
    public final d_2 q;

    public c_2(d_2 q) {
        this.q = q;
    }

    @Override
    public final void E() {
    }
}
