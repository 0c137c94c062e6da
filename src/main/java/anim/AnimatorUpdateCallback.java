package anim;

import android.animation.ValueAnimator;

import app.mapbuttons.LivePointsFab;

/**
 * Animator update listener with a kind code. Kind 7 turns the live-points button's icon to the
 * animated angle.
 */
public final class AnimatorUpdateCallback implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final LivePointsFab button;

    public AnimatorUpdateCallback(LivePointsFab button, int kind) {
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        button.rotationAngle = (Float) animation.getAnimatedValue();
        button.invalidate();
    }
}
