/*
 * Altitude page of the track graph. It picks the altitude series for the chart, sets up both y
 * axes and fills seven text views with statistics from the shared track data. onCreateView binds
 * those views after the base class has inflated the layout, so updateTextFields needs it to have
 * run first. The base class decides when the data-set, axis and text hooks are called.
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

import java.text.DecimalFormat;

public class TrackAltitudeFragment extends TrackGraphFragment {
    public TextView averageAltitudeText;
    public TextView endAltitudeText;
    public TextView maxAltitudeText;
    public TextView minAltitudeText;
    public TextView startAltitudeText;
    public TextView totalClimbText;
    public TextView totalDeclineText;
    /**
     * Shared by every statistic, so 123.456 shows as 123.46.
     */
    public final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    public final LineDataSet buildDataSet(final int radioId) {
        String title = altitudeTitle();
        // The distance button picks altitude against distance; any other id, such as duration or
        // time of day, uses altitude against time.
        if (radioId == no.soldetec.norgeskart.R.id.distanceRB) {
            return new LineDataSet(this.trackGraph.altitudeByDistance, title);
        }
        return new LineDataSet(this.trackGraph.altitudeByTime, title);
    }
    
    /**
     * Both axes get labels, whole-unit steps and 10 percent headroom above and below the data.
     */
    public final void configureAxes(YAxis leftAxis, YAxis rightAxis) {
        leftAxis.mDrawLabels = true;
        leftAxis.setGranularity(1.0f);
        leftAxis.mSpacePercentTop = 10.0f;
        leftAxis.mSpacePercentBottom = 10.0f;
        rightAxis.mDrawLabels = true;
        rightAxis.setGranularity(1.0f);
        rightAxis.mSpacePercentTop = 10.0f;
        rightAxis.mSpacePercentBottom = 10.0f;
    }

    public final void updateTextFields() {
        // A null trackGraph, which onPause sets, or an unbound view throws here; the exception is
        // logged and the fields after it keep their old text.
        try {
            startAltitudeText.setText(twoDecimalFormat.format(trackGraph.startAltitude));
            endAltitudeText.setText(twoDecimalFormat.format(trackGraph.endAltitude));
            averageAltitudeText.setText(twoDecimalFormat.format(trackGraph.averageAltitude));
            minAltitudeText.setText(twoDecimalFormat.format(trackGraph.minAltitude));
            maxAltitudeText.setText(twoDecimalFormat.format(trackGraph.maxAltitude));
            totalClimbText.setText(twoDecimalFormat.format(trackGraph.totalClimb));
            totalDeclineText.setText(twoDecimalFormat.format(trackGraph.totalDescent));
        }
        catch (final Exception ex) {
            Log.e("TrackGraphAltitudeFrg", "Exception during update of text fields", (Throwable)ex);
        }
    }

    public final String altitudeTitle() {
        // Builds a title of the form name (unit) from two string resources, so the fragment must
        // be attached for getString to work.
        return getString(no.soldetec.norgeskart.R.string.fragment_track_altitude) + " (" + getString(no.soldetec.norgeskart.R.string.meter_above_sea_unit) + ")";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base class inflates the layout named in the arguments and sets up the chart.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any id missing from this layout leaves its field null.
        startAltitudeText = view.findViewById(no.soldetec.norgeskart.R.id.startAltitudeTV);
        endAltitudeText = view.findViewById(no.soldetec.norgeskart.R.id.endAltitudeTV);
        averageAltitudeText = view.findViewById(no.soldetec.norgeskart.R.id.averageAltitudeTV);
        minAltitudeText = view.findViewById(no.soldetec.norgeskart.R.id.minAltitudeTV);
        maxAltitudeText = view.findViewById(no.soldetec.norgeskart.R.id.maxAltitudeTV);
        totalClimbText = view.findViewById(no.soldetec.norgeskart.R.id.totalClimbTV);
        totalDeclineText = view.findViewById(no.soldetec.norgeskart.R.id.totalDeclineTV);
        return view;
    }
}
