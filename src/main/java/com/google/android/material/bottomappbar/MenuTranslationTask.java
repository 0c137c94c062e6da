/*
 * Repositions a bottom app bar's action menu view later, for instance when posted. The bar, menu
 * view, offset and animate flag are captured at construction, and run() sets the view's x
 * translation from them.
 */
package com.google.android.material.bottomappbar;

import androidx.appcompat.widget.ActionMenuView;

/**
 * Sets the menu view's translation from D with the stored offset and animate flag when run.
 */
public final class MenuTranslationTask implements Runnable {
    public final BottomAppBar h;
    public final ActionMenuView e;
    public final int f;
    public final boolean g;

    @Override
    public final void run() {
        BottomAppBar bottomAppBar = this.h;
        ActionMenuView menuView = this.e;
        int offset = this.f;
        boolean animate = this.g;
        // The translation is computed when run() executes, so it reflects the bar's layout at that
        // time.
        menuView.setTranslationX(bottomAppBar.getActionMenuViewTranslationX(menuView, offset, animate));
    }

    public MenuTranslationTask(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int offset, boolean animate) {
        this.h = bottomAppBar;
        this.e = actionMenuView;
        this.f = offset;
        this.g = animate;
    }
}
