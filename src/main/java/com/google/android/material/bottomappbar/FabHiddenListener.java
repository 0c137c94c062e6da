package com.google.android.material.bottomappbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import util.PrivateMembers;


public final class FabHiddenListener extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar r;
    public final int q;

    public FabHiddenListener(BottomAppBar r, int q) {
        this.r = r;
        this.q = q;
    }

    /**
     * Moves the FAB to the x offset that E gives for mode q, then calls l on the FAB with a FabShownListener
     * listener.
     */
    @Override
    public final void onHidden(FloatingActionButton floatingActionButton) {
        BottomAppBar bottomAppBar = this.r;
        floatingActionButton.setTranslationX((float) PrivateMembers.call(bottomAppBar, "getFabTranslationX", this.q));
        FabShownListener visibilityListener = new FabShownListener(this);
        floatingActionButton.show(visibilityListener);
    }
}
