/*
 * A floating action button base that sets scale-up and scale-down show and hide animations in both
 * constructors. showButton and hideButton change visibility only when it actually differs, and
 * play the matching animation only when animated is true, which defaults to false.
 */
package no.soldetec.ui.buttons.floatingaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.software.shell.fab.ActionButton;

import com.software.shell.fab.ActionButton.Animations;

public abstract class BaseActionButton extends ActionButton {

    public boolean animated = false;

    public BaseActionButton(Context context) {
        super(context);
        this.setShowAnimation(Animations.SCALE_UP);
        this.setHideAnimation(Animations.SCALE_DOWN);
    }

    public BaseActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setShowAnimation(Animations.SCALE_UP);
        this.setHideAnimation(Animations.SCALE_DOWN);
    }

    public final void hideButton() {
        if (getVisibility() != View.INVISIBLE && getVisibility() != View.GONE) {
            if (animated) {
                startAnimation(getHideAnimation());
            }
            // INVISIBLE, not GONE, so a hidden button keeps its layout space; showButton accepts
            // either state.
            setVisibility(View.INVISIBLE);
        }
    }

    public final void showButton() {
        if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) {
            if (animated) {
                startAnimation(getShowAnimation());
            }
            setVisibility(View.VISIBLE);
        }
    }
}
