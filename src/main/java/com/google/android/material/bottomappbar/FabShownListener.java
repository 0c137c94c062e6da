package com.google.android.material.bottomappbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the FabHiddenListener that made it. Its onShown callback does nothing.
 */
public final class FabShownListener extends FloatingActionButton.OnVisibilityChangedListener {
    public final FabHiddenListener q;

    public FabShownListener(FabHiddenListener q) {
        this.q = q;
    }

    @Override
    public final void onShown(FloatingActionButton fab) {
    }
}
