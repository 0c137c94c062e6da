/*
 * Redraws one of two location views when the heading changes: kind 0 means a
 * MyCompassLocationView, and any other value means a MyLocationFullScreenView. lastValue keeps the
 * heading of the last redraw, so small changes are skipped unless a flag on the view forces a
 * redraw.
 */
package app.map.gesture;

import android.view.View;

import map.orientation.OrientationListener;
import no.soldetec.ui.views.map.MyCompassLocationView;
import no.soldetec.ui.views.map.MyLocationFullScreenView;

public final class LocationHeadingListener implements OrientationListener {

    public final View view;
    public int kind;

    public float lastValue;

    public LocationHeadingListener(MyLocationFullScreenView view) {
        this(view, 1);
    }

    public LocationHeadingListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
        this.lastValue = 0.0F;
    }

    @Override
    public final void onHeadingChanged(float heading) {
        switch (kind) {
            case 0:
                MyCompassLocationView compassView = (MyCompassLocationView) view;
                // Kind 0 redraws only while enabled is false, and then only on first activation or
                // after a move of more than 1.0 from lastValue. For example, lastValue 10 and
                // heading 10.8 with active already set is skipped.
                if (!compassView.enabled && (!compassView.active || Math.abs(heading - this.lastValue) > 1.0F)) {
                    compassView.active = true;
                    this.lastValue = heading;
                    compassView.postInvalidate();
                }
                return;
            default:
                MyLocationFullScreenView fullScreenView = (MyLocationFullScreenView) view;
                // showHeadingLine forces a redraw on every update. The comparison does not wrap
                // around, so a change from 359.5 to 0.2 counts as 359.3.
                if (!fullScreenView.detached && (fullScreenView.showHeadingLine || Math.abs(heading - this.lastValue) > 1.0F)) {
                    this.lastValue = heading;
                    fullScreenView.postInvalidate();
                }
        }
    }
}
