package m3;

import android.animation.ValueAnimator;

import app.mapbuttons.LocationModeButton;
import app.mapbuttons.MapActionButton;

/**
 * The app's animator update listeners for the expand/collapse rotation of the map buttons; kind
 * tells which button is turned.
 */
public final class MapButtonRotationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public MapButtonRotationListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float angle = (Float) animation.getAnimatedValue();
        switch (kind) {
            case 5: {
                // MapActionButton draws its icon turned by rotation (drawButton).
                MapActionButton button = (MapActionButton) owner;
                button.rotation = angle;
                button.invalidate();
                break;
            }
            case 6:
                // LocationModeButton keeps no angle of its own, so the view itself is turned.
                ((LocationModeButton) owner).setRotation(angle);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
