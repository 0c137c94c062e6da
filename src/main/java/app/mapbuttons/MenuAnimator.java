/*
 * Layout params for one menu child that also carry that child's open and close animators. The
 * constructor gives every animator its interpolator, alpha and scale ranges, and its translation
 * axis from the menu's direction. bindTarget then points all six animators at the child view. On
 * the first call it also adds them to the menu's openAnimator and closeAnimator, so they play as
 * part of the menu's own open and close.
 */
package app.mapbuttons;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;

public final class MenuAnimator extends ViewGroup.LayoutParams {

    public final FloatingActionMenu menu;
    /**
     * Opening uses translate, fade-in and both scale animators; closing uses only translate and
     * fade-out.
     */
    public final ObjectAnimator translateInAnimator = new ObjectAnimator();
    public final ObjectAnimator alphaInAnimator = new ObjectAnimator();
    public final ObjectAnimator scaleXAnimator = new ObjectAnimator();
    public final ObjectAnimator scaleYAnimator = new ObjectAnimator();

    public final ObjectAnimator translateOutAnimator = new ObjectAnimator();
    public final ObjectAnimator alphaOutAnimator = new ObjectAnimator();

    public boolean started;

    public MenuAnimator(FloatingActionMenu menu, ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.menu = menu;

        // The in animators get a decelerate and a secondary interpolator, while both out animators
        // use the strong decelerate interpolator.
        translateInAnimator.setInterpolator(FloatingActionMenu.decelerateInterpolator);
        alphaInAnimator.setInterpolator(FloatingActionMenu.secondaryInterpolator);
        scaleXAnimator.setInterpolator(FloatingActionMenu.secondaryInterpolator);
        scaleYAnimator.setInterpolator(FloatingActionMenu.secondaryInterpolator);

        translateOutAnimator.setInterpolator(FloatingActionMenu.strongDecelerateInterpolator);
        alphaOutAnimator.setInterpolator(FloatingActionMenu.strongDecelerateInterpolator);

        alphaOutAnimator.setProperty(View.ALPHA);
        alphaOutAnimator.setFloatValues(1F, 0F);

        alphaInAnimator.setProperty(View.ALPHA);
        alphaInAnimator.setFloatValues(0F, 1F);

        scaleXAnimator.setProperty(View.SCALE_X);
        scaleXAnimator.setFloatValues(0F, 1F);

        scaleYAnimator.setProperty(View.SCALE_Y);
        scaleYAnimator.setFloatValues(0F, 1F);

        // UP and any unlisted direction translate along Y; LEFT translates along X.
        switch (menu.direction) {
            case UP:
            default:
                translateOutAnimator.setProperty(View.TRANSLATION_Y);
                translateInAnimator.setProperty(View.TRANSLATION_Y);
                break;

            case LEFT:
                translateOutAnimator.setProperty(View.TRANSLATION_X);
                translateInAnimator.setProperty(View.TRANSLATION_X);
                break;

            case DOWN:
                break;
        }
    }

    public void bindTarget(View view) {
        alphaOutAnimator.setTarget(view);
        translateOutAnimator.setTarget(view);
        alphaInAnimator.setTarget(view);
        translateInAnimator.setTarget(view);
        scaleXAnimator.setTarget(view);
        scaleYAnimator.setTarget(view);

        // started ensures the animators join the menu's sets only once. A later call only
        // retargets them to the new view.
        if (!started) {
            menu.closeAnimator.play(alphaOutAnimator);
            menu.closeAnimator.play(translateOutAnimator);
            menu.openAnimator.play(scaleXAnimator);
            menu.openAnimator.play(scaleYAnimator);
            menu.openAnimator.play(alphaInAnimator);
            menu.openAnimator.play(translateInAnimator);

            started = true;
        }
    }

}
