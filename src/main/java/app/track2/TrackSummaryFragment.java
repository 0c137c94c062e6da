/*
 * Shows the summary page of the track graphs, which draws no chart. It fills text views with the
 * point count, distance, start and end time, duration, average speed and start and end altitude.
 * It then appends one laps table row per completed kilometre from TrackGraphInfo's splits.
 */
package app.track2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.data.Entry;

import no.soldetec.norgeskart.R;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackSummaryFragment extends TrackGraphFragment
{
	public TextView numberOfPointsView, startTimeView, endTimeView, durationView, distanceView, averageSpeedView,
			startAltitudeView, endAltitudeView;

	/**
	 * Formats start and end times as day.month.year with 24-hour time, in the default locale and
	 * time zone.
	 */
	public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	public TableLayout lapsTable;

	/**
	 * This page has no chart, so there are no axes to configure.
	 */
	@Override
	public final void configureAxes(YAxis leftAxis, YAxis rightAxis)
	{
	}

	@Override
	public final LineDataSet buildDataSet(int buttonId)
	{
		// Returns null because this page builds no chart data.
		return null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		numberOfPointsView = (TextView) view.findViewById(R.id.numberOfPointsTV);
		startTimeView = (TextView) view.findViewById(R.id.startTimeTV);
		endTimeView = (TextView) view.findViewById(R.id.endTimeTV);
		durationView = (TextView) view.findViewById(R.id.durationTV);
		distanceView = (TextView) view.findViewById(R.id.distanceTV);
		averageSpeedView = (TextView) view.findViewById(R.id.averageSpeedTV);
		startAltitudeView = (TextView) view.findViewById(R.id.startAltitudeTV);
		endAltitudeView = (TextView) view.findViewById(R.id.endAltitudeTV);
        lapsTable = (TableLayout)view.findViewById(R.id.lapsInfoTable);
		return view;
	}

	@Override
	public final void updateTextFields()
	{
		final Format df = durationFormat;
		final Format sf = speedFormat;
		final NumberFormat nf = oneDecimalFormat;
		try
		{
			// Every accepted point adds one altitude-by-distance entry, so the list's size is the
			// point count.
			numberOfPointsView.setText("" + trackGraph.altitudeByDistance.size());
			// The last entry's x is the total distance in metres. An empty track makes get(-1)
			// throw, and the catch below logs it.
			Entry p = (Entry) trackGraph.altitudeByDistance.get(trackGraph.altitudeByDistance.size() - 1);
			distanceView.setText(kmFormat.format(p.getX()));
			// Without a time span only the time fields show N/A; the altitudes below are still
			// filled.
			if (trackGraph.startTime == trackGraph.endTime)
			{
				startTimeView.setText("N/A");
				endTimeView.setText("N/A");
				durationView.setText("N/A");
				averageSpeedView.setText("N/A");
			}
			else
			{
				startTimeView.setText(dateTimeFormat.format(new Date(trackGraph.startTime)));
				endTimeView.setText(dateTimeFormat.format(new Date(trackGraph.endTime)));
				long dt = trackGraph.endTime - trackGraph.startTime;
				durationView.setText(df.format(dt));
				// averageSpeed is stored in m/s, and 3.6 converts it to km/h; for example, 2.5 m/s
				// shows as 9.0.
				averageSpeedView.setText(nf.format(3.6 * trackGraph.averageSpeed));
			}
			startAltitudeView.setText(nf.format((double) trackGraph.startAltitude));
			endAltitudeView.setText(nf.format((double) trackGraph.endAltitude));
            String speedUnitWord = getString(R.string.speed_kilometer_hour);
            // One row per kilometre split. Index i, counted from 0, labels the span from i to i+1
            // km, followed by that kilometre's duration and speed with the unit word.
            for(int i=0;i<trackGraph.kmSegments.size();i++)
            {
                TrackGraphTotals segment = (TrackGraphTotals)trackGraph.kmSegments.get(i);
                // Rows and cells are created in code against the hosting activity.
                TableRow kilometerRow = new TableRow(getActivity());
                TextView kilometerCaption = new TextView(getActivity());
                kilometerCaption.setText(i + " - " + (i + 1) + " km");
                kilometerRow.addView(kilometerCaption);
                TextView kilometerTimeCaption = new TextView(getActivity());
                kilometerTimeCaption.setText(df.format(segment.duration));
                kilometerRow.addView(kilometerTimeCaption);
                TextView kilometerSpeedCaption = new TextView(getActivity());
                kilometerSpeedCaption.setText(sf.format(segment.speed)+" "+speedUnitWord);
                kilometerRow.addView(kilometerSpeedCaption);
                lapsTable.addView(kilometerRow);
            }
		}
		catch (Exception e)
		{
			// A failure is logged, and rows or fields filled before it remain.
			Log.e("TrackGraphSummaryFrg", "Exception during update of text fields", e);
		}
	}
}
