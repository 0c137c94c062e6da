/*
 * Shows route-measuring distances in a card. The static updateLengthViews reads the shared
 * TrackManager points and pending point, measures from them to the map centre, and writes the
 * formatted texts into the card's length labels. It picks either a next-lap line or a total line
 * to show. formatDistance turns metres into metric or nautical text according to unitSystem. The
 * card holds the activity and map view it works with; detach unregisters its two listeners and
 * drops those references, so updateLengthViews must not run after it.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.track.TrackPoint;
import app.track.TrackManager;

import app.map.gesture.ViewTagListener;
import app.map.gesture.ScaleBarUpdater;
import app.map.gesture.RouteClickListener;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class RouteView extends CardView {

    /**
     * Labels found in the inflated layout. When track points exist, updateLengthViews writes the
     * first, second and fourth, and toggles the second and fourth so that only one of them shows.
     */
    public final TextView lastLapLengthView;
    public final TextView nextLapLengthView;
    public final TextView routeLengthView;
    public final TextView totalLengthView;

    /**
     * Set from outside after construction. updateLengthViews dereferences mapView without a null
     * check, and detach clears both.
     */
    public MapActivity activity;
    public MapView mapView;
    /**
     * detach removes the first from the map view's moveListeners and the second from
     * TrackManager's cardViews, so these same instances must be the ones that were registered.
     */
    public final ViewTagListener mapListener;
    public final ScaleBarUpdater routeListener;

    /**
     * Metre values get one decimal place; kilometre and nautical-mile values get two.
     */
    public final DecimalFormat meterFormat = new DecimalFormat("0.0");
    public final DecimalFormat kilometerFormat = new DecimalFormat("0.00");

    // 0 = metric, anything else = nautical miles
    public int unitSystem = 0;

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mapListener = new ViewTagListener(this);
        this.routeListener = new ScaleBarUpdater(this);

        setBackground(null);
        // With the card as parent, the layout is attached to it and the card itself is returned,
        // so view.findViewById searches the same tree as findViewById above.
        View view = inflate(getContext(), R.layout.view_route, this);

        lastLapLengthView = findViewById(R.id.lastLapLengthTV);
        nextLapLengthView = findViewById(R.id.nextLapLengthTV);
        routeLengthView = findViewById(R.id.routeLengthTV);
        totalLengthView = findViewById(R.id.totalLengthTV);

        Button cancelButton = view.findViewById(R.id.cancelButton);
        // Both buttons share RouteClickListener and are told apart only by the integer passed with
        // the card.
        cancelButton.setOnClickListener(new RouteClickListener(this, 0));
        Button storeButton = view.findViewById(R.id.storeButton);
        storeButton.setOnClickListener(new RouteClickListener(this, 1));
    }

    /**
     * mapView must be set, since it is used before any check. preRouteLength is added to the
     * last-lap distance wherever a total is shown.
     */
    public static void updateLengthViews(RouteView view, double preRouteLength ) {

        TrackManager trackManager = TrackManager.getInstance();
        CopyOnWriteArrayList<TrackPoint> trackPoints = trackManager.points;
        view.mapView.getMapCenterLatLon();
        // Without track points, the else branch writes zero into all three labels and leaves their
        // visibility as it was; with unitSystem 0 each label reads 0.0 m.
        if(trackPoints != null && trackPoints.size() > 0) {
            TrackPoint lastLapPoint = trackManager.pendingPoint;
            // Location.distanceTo gives metres, which is the unit formatDistance expects.
            Location mapCenterPointAndroidLocation = view.mapView.getMapCenterLatLon().toLocation();
            if(lastLapPoint != null) {

                CopyOnWriteArrayList<TrackPoint> routePoints = trackManager.points;
                double lastLapDistance = lastLapPoint.androidLocation.distanceTo(mapCenterPointAndroidLocation);
                // Last lap point is the final point of the route - show the total instead of the next lap
                if(lastLapPoint.index == trackPoints.size()-1) {
                    view.nextLapLengthView.setVisibility(View.GONE);
                    view.totalLengthView.setVisibility(View.VISIBLE);
                    view.totalLengthView.setText(view.formatDistance(lastLapDistance + preRouteLength));
                } else {
                    view.nextLapLengthView.setVisibility(View.VISIBLE);
                    view.totalLengthView.setVisibility(View.GONE);
                }
                view.lastLapLengthView.setText(view.formatDistance(lastLapDistance));

                // If getPoint gives null for the following index, the next-lap text is measured to
                // the first point instead, wrapping the route round. This also runs when that
                // label has just been hidden.
                TrackPoint nextLapPoint = trackManager.getPoint(lastLapPoint.index + 1);
                if(nextLapPoint != null) {
                    double nextLapDistance = nextLapPoint.androidLocation.distanceTo(mapCenterPointAndroidLocation);
                    view.nextLapLengthView.setText(view.formatDistance(nextLapDistance));
                } else {
                    TrackPoint firstPoint = routePoints.get(0);
                    if(firstPoint != null) {
                        double nextLapDistance = firstPoint.androidLocation.distanceTo(mapCenterPointAndroidLocation);
                        view.nextLapLengthView.setText(view.formatDistance(nextLapDistance));
                    }
                }
            } else {
                // With no pending point, the last track point stands in for it and only the total
                // is shown. For example, 300 m from the map centre with preRouteLength 1200 gives
                // 1500, shown as 1.50 km.
                view.nextLapLengthView.setVisibility(View.GONE);
                view.totalLengthView.setVisibility(View.VISIBLE);
                double  lastLapDistance = 0.0;
                // not calculable/refreshable as no last point: take last point from track
                TrackPoint lastPointFromTrack = trackPoints.get(trackPoints.size()-1);
                if(lastPointFromTrack != null) {
                    lastLapDistance = lastPointFromTrack.androidLocation.distanceTo(mapCenterPointAndroidLocation);
                    view.lastLapLengthView.setText(view.formatDistance(lastLapDistance));
                }
                view.totalLengthView.setText(view.formatDistance(lastLapDistance+preRouteLength));
            }
        }
        else {
            view.lastLapLengthView.setText(view.formatDistance(0.0));
            view.nextLapLengthView.setText(view.formatDistance(0.0));
            view.totalLengthView.setText(view.formatDistance(0.0));
        }
    }

    /**
     * Takes metres. In metric, values under 1000 stay in metres and others become kilometres, so
     * 420 gives 420.0 m and 1500 gives 1.50 km. Any other unitSystem divides by 1852 metres per
     * nautical mile, so 3704 gives 2.00 nm.
     */
    public final String formatDistance(double dist) {
        if (unitSystem == 0) {
            if (dist < 1000.0) {
                return meterFormat.format(dist) + " m";
            } else {
                dist = dist / 1000.0;
                return kilometerFormat.format(dist) + " km";
            }
        } else {
            // nautical miles
            dist = dist / 1852;
            return kilometerFormat.format(dist) + " nm";
        }
    }

    /**
     * Must run while mapView is still set, because it is dereferenced first. Afterwards
     * updateLengthViews would fail on the null mapView.
     */
    public final void detach() {
        mapView.moveListeners.remove(mapListener);
        TrackManager.getInstance().cardViews.remove(routeListener);

        mapView = null;
        activity = null;
    }
}
