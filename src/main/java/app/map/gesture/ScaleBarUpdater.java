/*
 * Writes track measurements into one of three cards chosen by kind: 0 means an AreaView, 1 means a
 * LocationInfoViewOpaque, and any other value means a RouteView. The area branch runs only while
 * TrackManager reports an area. The location-info branch does nothing. The route branch shows the
 * distance and refreshes the route's length views.
 */
package app.map.gesture;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.track.TrackManager;
import app.track.TrackStatsListener;
import util.ListUtils;
import no.soldetec.ui.views.map.AreaView;
import no.soldetec.ui.views.map.LocationInfoViewOpaque;
import no.soldetec.ui.views.map.RouteView;

public final class ScaleBarUpdater implements TrackStatsListener {

    public int kind;
    public final CardView view;

    public ScaleBarUpdater(AreaView areaView) {
        this(areaView, 0);
    }

    public ScaleBarUpdater(RouteView view) {
        this(view, 2);
    }

    public ScaleBarUpdater(LocationInfoViewOpaque view) {
        this(view, 1);
    }

    public ScaleBarUpdater(CardView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    public final void updateScale(double distance, double area, double circumference) {
        switch (this.kind) {
            case 0:
                if (TrackManager.getInstance().isArea) {
                    // Areas above 1,000,000 m² switch to km² in twoDecimalFormat, so 2,500,000 is
                    // shown from 2.5 with the suffix km2. Exactly 1,000,000 stays in m2.
                    if (area > 1.0E6D) {
                        AreaView areaView = (AreaView) view;
                        TextView areaText = areaView.areaText;
                        String str = ListUtils.formatValue(areaView.twoDecimalFormat, area / 1.0E6D, new StringBuilder(), " km2");
                        areaText.setText(str);
                    } else {
                        AreaView areaView = (AreaView) view;
                        TextView areaText = areaView.areaText;
                        String str = ListUtils.formatValue(areaView.metricFormat, area, new StringBuilder(), " m2");
                        areaText.setText(str);
                    }

                    // The circumference switches to km only above 1000, so 1000 itself stays in
                    // metres, and 2500 is shown from 2.5 with the suffix km.
                    if (circumference > 1000.0D) {
                        AreaView areaView = (AreaView) view;
                        TextView circumferenceText = areaView.circumferenceText;
                        String str = ListUtils.formatValue(areaView.twoDecimalFormat, circumference / 1000.0D, new StringBuilder(), " km");
                        circumferenceText.setText(str);
                    } else {
                        AreaView areaView = (AreaView) view;
                        TextView circumferenceText = areaView.circumferenceText;
                        String str = ListUtils.formatValue(areaView.metricFormat, circumference, new StringBuilder(), " m");
                        circumferenceText.setText(str);
                    }

                    // Lap lengths are refreshed after both texts, and still only when the track is
                    // an area.
                    AreaView.updateLapLengths((AreaView) view);
                }

                break;
            case 1:
                break;
            default:
                // Routes use only distance, so area and circumference are ignored here.
                final RouteView view = (RouteView) this.view;
                final double distance0 = distance;

                view.routeLengthView.setText(view.formatDistance(distance0));
                RouteView.updateLengthViews(view, distance);
        }

    }
}
