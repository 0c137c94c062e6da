package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.mapbuttons.CompassFab;
import app.mapbuttons.LocationModeButton;
import app.mapbuttons.MapActionButton;

/**
 * The app's animator listeners for the map buttons (not an AppCompat class); kind tells which
 * animation ended.
 */
public final class MapButtonAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public MapButtonAnimatorListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 12: {
                // The expand/collapse rotation is over (or was cancelled for a new one).
                MapActionButton button = (MapActionButton) owner;
                if (button.rotationAnimator == animation) {
                    button.rotationAnimator = null;
                }
                break;
            }
            case 13: {
                LocationModeButton button = (LocationModeButton) owner;
                if (button.rotationAnimator == animation) {
                    button.rotationAnimator = null;
                }
                break;
            }
            case 14:
                // The fade-out when leaving compass mode 4 is done; fading in makes it visible again.
                ((CompassFab) owner).setVisibility(View.GONE);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
