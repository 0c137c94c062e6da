package com.google.android.material.bottomappbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the d_2 that made it. Its E() callback does nothing.
 */
public final class c_2 extends FloatingActionButton.OnVisibilityChangedListener {
    public final d_2 q;

    public c_2(d_2 q) {
        this.q = q;
    }

    @Override
    public final void onShown(FloatingActionButton fab) {
    }
}
