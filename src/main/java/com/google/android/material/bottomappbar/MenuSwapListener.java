/*
 * When the bar's menu animation ends without having been cancelled, any pending menu resource
 * replaces the current menu, and the action menu view is moved by offset c, using the bar's
 * private members.
 */
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import util.PrivateMembers;

public final class MenuSwapListener extends AnimatorListenerAdapter {
    public boolean a;
    public final BottomAppBar e;
    public final ActionMenuView b;
    public final int c;
    public final boolean d;

    public MenuSwapListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int offset, boolean animate) {
        this.e = bottomAppBar;
        this.b = actionMenuView;
        this.c = offset;
        this.d = animate;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Animator calls onAnimationEnd after onAnimationCancel, so this flag makes that end do
        // nothing.
        this.a = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        boolean menuChanged = false;
        if (!this.a) {
            BottomAppBar bottomAppBar = this.e;
            int pendingMenuResId = (int) PrivateMembers.get(bottomAppBar, "pendingMenuResId");
            if (pendingMenuResId != 0) {
                menuChanged = true;
            }

            if (pendingMenuResId != 0) {
                // An id of 0 means no menu change is pending; resetting it keeps a later end from
                // inflating the same menu again.
                PrivateMembers.set(bottomAppBar, "pendingMenuResId", 0);
                bottomAppBar.getMenu().clear();
                bottomAppBar.inflateMenu(pendingMenuResId);
            }

            PrivateMembers.call(bottomAppBar, "translateActionMenuView", this.b, this.c, this.d, menuChanged);
        }
    }
}
