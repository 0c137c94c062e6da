package m3;

import android.animation.ValueAnimator;

import app.mapbuttons.LocationModeButton;
import app.mapbuttons.MapActionButton;

/**
 * The app's animator update listeners for the expand/collapse rotation of the map buttons; kind
 * tells which button is turned.
 */
public final class MapButtonRotationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int e;
    public final Object f;

    public MapButtonRotationListener(Object owner, int kind) {
        this.f = owner;
        this.e = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float angle = (Float) animation.getAnimatedValue();
        switch (e) {
            case 5: {
                // MapActionButton draws its icon turned by rotation (drawButton).
                MapActionButton button = (MapActionButton) f;
                button.rotation = angle;
                button.invalidate();
                break;
            }
            case 6:
                // LocationModeButton keeps no angle of its own, so the view itself is turned.
                ((LocationModeButton) f).setRotation(angle);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + e);
        }
    }
}
