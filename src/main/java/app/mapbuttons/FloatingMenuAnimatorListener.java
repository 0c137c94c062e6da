/*
 * Animator listener that shows or hides a FloatingActionMenu around an animation, with mode
 * choosing the behaviour. Mode 0 makes the menu VISIBLE when the animation starts, so an opening
 * animation can be seen. Mode 1 sets it GONE when the animation ends, so a closing animation plays
 * out before the menu disappears.
 */
package app.mapbuttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

/**
 * This class is an implementation of the AnimatorListenerAdapter
 */
public final class FloatingMenuAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final FloatingActionMenu menu;

    public FloatingMenuAnimatorListener(FloatingActionMenu menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Any mode other than 1 falls through to the adapter's empty callback, so the menu stays
        // as it is at the end.
        switch (mode) {
            case 0:
            default:
                super.onAnimationEnd(animation);
                break;

            case 1:
                menu.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Any mode other than 0 leaves visibility unchanged at the start.
        switch (mode) {
            case 0:
                menu.setVisibility(View.VISIBLE);
                break;

            case 1:
            default:
                super.onAnimationStart(animation);
                break;
        }
    }
}
