/*
 * Forwards heading changes to one of two compass views, chosen by kind: 0 means a CompassView, and
 * any other value means a NewCompassView. Each update stores the heading, turns on the view's
 * heading or circle display and calls postInvalidate, which can be called off the UI thread.
 */
package app.map.gesture;

import android.view.View;

import map.orientation.OrientationListener;
import no.soldetec.ui.views.map.CompassView;
import no.soldetec.ui.views.map.NewCompassView;

public final class CompassListener implements OrientationListener {

    public final View view;
    public int kind;

    public CompassListener(NewCompassView compassView) {
        // The one-argument constructor uses kind 1, which is the NewCompassView branch.
        this(compassView, 1);
    }

    public CompassListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onHeadingChanged(float heading) {

        switch (kind) {
            case 0:
                // The cast throws ClassCastException if kind 0 was paired with a view of another
                // type.
                CompassView compassView = (CompassView) this.view;
                compassView.showHeading = true;
                compassView.heading = heading;
                compassView.postInvalidate();
                return;
            default:
                NewCompassView newCompassView = (NewCompassView) this.view;
                newCompassView.showCircle = true;
                newCompassView.heading = heading;
                newCompassView.postInvalidate();

        }
    }
}
