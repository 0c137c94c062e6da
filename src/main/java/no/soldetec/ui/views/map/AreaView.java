/*
 * A card with text fields for circumference, area and two lap lengths, plus cancel and store
 * buttons. updateLapLengths reads the shared TrackManager point list and pending point, measures
 * from the current map centre, and writes the formatted distances into the lap fields.
 * formatDistance chooses metres, kilometres or nautical miles from distanceUnit. mapView must be
 * set before updateLapLengths runs, and detachFromMap removes the two listeners and clears mapView
 * and activity.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.track.TrackManager;
import app.track.TrackPoint;

import app.map.gesture.AreaClickListener;
import app.map.gesture.ScaleBarUpdater;
import app.map.gesture.ViewTagListener;

import util.ListUtils;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class AreaView extends CardView {
    public final TextView circumferenceText;
    public final TextView areaText;
    public final TextView nextLapText;
    public final TextView lastLapText;
    public final ViewTagListener mapListener = new ViewTagListener(this);
    public final ScaleBarUpdater locationListener = new ScaleBarUpdater(this);
    public MapActivity activity;
    public MapView mapView;
    public final DecimalFormat metricFormat = new DecimalFormat("0.0");
    public final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public int distanceUnit = 0;

    public AreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        View rootView = inflate(getContext(), R.layout.view_area, this);
        this.circumferenceText = (TextView)findViewById(R.id.circumferenceTV);
        this.areaText = (TextView)findViewById(R.id.areaTV);
        this.nextLapText = (TextView)findViewById(R.id.nextLapLengthTV);
        this.lastLapText = (TextView)findViewById(R.id.lastLapLengthTV);
        ((Button) rootView.findViewById(R.id.cancelButton)).setOnClickListener(new AreaClickListener(this,
                0));
        ((Button) rootView.findViewById(R.id.storeButton)).setOnClickListener(new AreaClickListener(this,
                1));
    }

    /**
     * Static helper that takes the card explicitly; it reads mapView, so that field must be
     * non-null.
     */
    public static void updateLapLengths(AreaView  view){
        TrackManager manager = TrackManager.getInstance();
        CopyOnWriteArrayList points = manager.points;
        view.mapView.getMapCenterLatLon();
        // With no recorded points, both lap fields show a formatted zero distance.
        if (points==null ||points.size()<=0){
            view.lastLapText.setText(view.formatDistance(0));
            view.nextLapText.setText(view.formatDistance(0));
        }else {
            TrackPoint previous = manager.pendingPoint;
            Location location = view.mapView.getMapCenterLatLon().toLocation();
            CopyOnWriteArrayList trackPoints = manager.points;
            // With a pending point, the last lap is measured from that point, and the next lap
            // from the point after it. When getPoint returns null, the next lap falls back to the
            // first point, closing the loop.
            if (previous != null) {
                double distance = previous.androidLocation.distanceTo(location);
                view.lastLapText.setText(view.formatDistance(distance));
                TrackPoint nextPoint = manager.getPoint(previous.index + 1);
                if (nextPoint != null) {
                    double nextDistance = nextPoint.androidLocation.distanceTo(location);
                    view.nextLapText.setText(view.formatDistance(nextDistance));
                } else {
                    TrackPoint firstPoint = (TrackPoint) trackPoints.get(0);
                    if (firstPoint != null) {
                        double nextDistance = firstPoint.androidLocation.distanceTo(location);
                        view.nextLapText.setText(view.formatDistance(nextDistance));
                    }
                }
            } else {
                // Without a pending point, the last lap is measured from the final recorded point
                // and the next lap from the first point.
                TrackPoint lastPoint = (TrackPoint) trackPoints.get(points.size() - 1);
                if (lastPoint != null) {
                    double nextDistance = lastPoint.androidLocation.distanceTo(location);
                    view.lastLapText.setText(view.formatDistance(nextDistance));
                }
                TrackPoint firstPoint = (TrackPoint) trackPoints.get(0);
                if (firstPoint != null) {
                    double nextDistance = firstPoint.androidLocation.distanceTo(location);
                    view.nextLapText.setText(view.formatDistance(nextDistance));
                }
            }
        }
    }

    /**
     * With distanceUnit 0, values below 1000 use metres with one decimal (e.g. 999 → 999.0), and
     * larger values become kilometres with two decimals (1500 → 1.50). Any other unit divides by
     * 1852 for nautical miles (1852 → 1.00).
     */
    public final String formatDistance(double distance) {
        String txt;
        if (distanceUnit == 0){
            if (distance < 1000){
                txt = ListUtils.appendFormatted(this.metricFormat, distance, new StringBuilder(), " m");
            }else{
                txt = ListUtils.appendFormatted(this.twoDecimalFormat, distance/1000, new StringBuilder(), " km");
            }
        }else{
            txt = ListUtils.appendFormatted(this.twoDecimalFormat, distance/1852, new StringBuilder(), " nm");
        }
        return txt;
    }


    /**
     * mapView must still be set here, because the listener is removed from it before the
     * references are cleared.
     */
    public final void detachFromMap() {
        mapView.moveListeners.remove(mapListener);
        TrackManager.getInstance().cardViews.remove(locationListener);
        activity = null;
        mapView = null;
    }
}
