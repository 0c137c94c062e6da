package app.track2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.Format;
import java.util.ArrayList;

/**
 * Distance graph plus four summary fields; values are in meters and shown in kilometers.
 */
public class TrackDistanceFragment extends TrackGraphFragment {
    public TextView climbingDistanceText;
    public TextView descentDistanceText;
    public TextView distanceText;
    public TextView flatDistanceText;

    /**
     * radioId is ignored, so distance is always plotted against time whatever button is checked.
     */
    public final o3.j_2 buildDataSet(final int radioId) {
        final ArrayList distanceByTime = this.trackGraph.distanceByTime;
        final StringBuilder sb = new StringBuilder();
        sb.append(this.j0(no.soldetec.norgeskart.R.string.fragment_track_distance));
        sb.append(" (km)");
        return new o3.j_2(sb.toString(), distanceByTime);
    }
    
    /**
     * Unlike the altitude graph, each axis gets only one of H or G, and both use 0.1 in g.
     */
    public final void configureAxes(n3.h_2 leftAxis, n3.h_2 rightAxis) {
        leftAxis.q = true;
        rightAxis.q = true;
        leftAxis.H = 10.0f;
        rightAxis.G = 10.0f;
        rightAxis.g(0.1f);
        leftAxis.g(0.1f);
    }

    public final void updateTextFields() {
        // kmFormat divides by 1000, so a totalDistance of 2500 shows "2.50". The Float and Double
        // arguments both work as Numbers.
        final Format kmFormat = this.kmFormat;
        try {
            this.distanceText.setText(kmFormat.format(Float.valueOf(this.trackGraph.totalDistance)));
            this.climbingDistanceText.setText(kmFormat.format(Double.valueOf(this.trackGraph.climbDistance)));
            this.descentDistanceText.setText(kmFormat.format(Double.valueOf(this.trackGraph.descentDistance)));
            this.flatDistanceText.setText(kmFormat.format(Double.valueOf(this.trackGraph.flatDistance)));
        }
        catch (final Exception ex) {
            Log.e("TrackGraphDistanceFrg", "Exception during update of text fields", (Throwable)ex);
        }
    }

    @Override
    public final View x0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.x0(inflater, container, savedInstanceState);
        this.distanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.distanceTV);
        this.climbingDistanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.climbingDistanceTV);
        this.descentDistanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.decentDistanceTV);
        this.flatDistanceText = (TextView)view.findViewById(no.soldetec.norgeskart.R.id.flatDistanceTV);
        return view;
    }
}
