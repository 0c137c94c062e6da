/*
 * Distance page of the track graph. It always plots distance against time, whichever radio button
 * is checked. It formats the totals in kilometers and binds its four text views after the base
 * layout is inflated.
 */
package app.track2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.Format;
import java.util.ArrayList;

public class TrackDistanceFragment extends TrackGraphFragment {
    public TextView climbingDistanceText;
    public TextView descentDistanceText;
    public TextView distanceText;
    public TextView flatDistanceText;

    public final LineDataSet buildDataSet(final int radioId) {
        // radioId is ignored here, but the x axis formatter chosen in updateGraph still follows
        // the checked button.
        final ArrayList distanceByTime = this.trackGraph.distanceByTime;
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getString(no.soldetec.norgeskart.R.string.fragment_track_distance));
        sb.append(" (km)");
        // The title reads the resource string followed by (km).
        return new LineDataSet(distanceByTime, sb.toString());
    }
    
    /**
     * Unlike the altitude graph, each axis gets only one of the bottom or top space, and both use
     * granularity 0.1.
     */
    public final void configureAxes(YAxis leftAxis, YAxis rightAxis) {
        leftAxis.mDrawLabels = true;
        rightAxis.mDrawLabels = true;
        leftAxis.mSpacePercentBottom = 10.0f;
        rightAxis.mSpacePercentTop = 10.0f;
        rightAxis.setGranularity(0.1f);
        leftAxis.setGranularity(0.1f);
    }

    public final void updateTextFields() {
        // Reuses the base class's kilometer format, so 12340 meters shows as 12.34.
        final Format kmFormat = this.kmFormat;
        try {
            // totalDistance is boxed as a Float and the others as Doubles; the format accepts any
            // Number.
            this.distanceText.setText(kmFormat.format(Float.valueOf(this.trackGraph.totalDistance)));
            this.climbingDistanceText.setText(kmFormat.format(Double.valueOf(this.trackGraph.climbDistance)));
            this.descentDistanceText.setText(kmFormat.format(Double.valueOf(this.trackGraph.descentDistance)));
            this.flatDistanceText.setText(kmFormat.format(Double.valueOf(this.trackGraph.flatDistance)));
        }
        catch (final Exception ex) {
            // A null trackGraph after onPause, or a missing view, ends up here, and only the
            // fields set before the failure change.
            Log.e("TrackGraphDistanceFrg", "Exception during update of text fields", (Throwable)ex);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Views are bound after super inflates the layout; ids missing from it leave their fields
        // null.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        this.distanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.distanceTV);
        this.climbingDistanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.climbingDistanceTV);
        this.descentDistanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.decentDistanceTV);
        this.flatDistanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.flatDistanceTV);
        return view;
    }
}
