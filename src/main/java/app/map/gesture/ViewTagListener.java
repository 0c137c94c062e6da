/*
 * Pairs a map view with a kind code as a ViewTagHolder, and each typed constructor fixes the code:
 * 0 for AreaView, 2 for LocationInfoViewOpaque, 4 for ResolutionIndicatorView and 5 for RouteView.
 */
package app.map.gesture;

import android.view.View;

import no.soldetec.ui.views.map.AreaView;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.ResolutionIndicatorView;
import no.soldetec.ui.views.map.RouteView;

public final class ViewTagListener implements ViewTagHolder {

    public int kind;
    public final View view;

    public ViewTagListener(ResolutionIndicatorView resolutionView) {
        this(resolutionView, 4);
    }
    public ViewTagListener(LocationInfoViewOpaque locationInfoView) {
        this(locationInfoView, 2);
    }
    public ViewTagListener(AreaView areaView) {
        this(areaView, 0);
    }
    public ViewTagListener(RouteView routeView) { this(routeView, 5); }

    /**
     * kind is not final, so it can be changed after construction.
     */
    public ViewTagListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }
}
