/*
 * Shows the speed page of the track graphs. It plots TrackGraphInfo's speed series in km/h against
 * distance or time, depending on a radio button, and fixes both y axes to the observed speed
 * range. It also fills six text views with minimum, maximum and average speeds.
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

import no.soldetec.norgeskart.R;

import java.text.Format;

public class TrackSpeedFragment extends TrackGraphFragment
{
	public TextView minimumSpeedView, maximumSpeedView, averageSpeedView, averageClimbingSpeedView, averageDecliningSpeedView, averageFlatSpeedView;

	/**
	 * Chart label made of the page title followed by the km/h unit word in brackets.
	 */
	public final String buildTitle()
	{
		return getString(R.string.fragment_track_speed) + " (" + getString(R.string.speed_kilometer_hour) + ")";
	}

	@Override
	public final void configureAxes(YAxis leftAxis, YAxis rightAxis)
	{
		// Both axes get the same fixed range, from the minimum to the maximum 10 s averaged speed,
		// converted from m/s to km/h by 3.6. For example, 1.5 to 4.0 m/s becomes 5.4 to 14.4 km/h.
		leftAxis.mEnabled = true;
		leftAxis.mCustomAxisMin = true;
		leftAxis.mAxisMinimum = 3.6f * trackGraph.minSpeed;
		leftAxis.mAxisRange = Math.abs(leftAxis.mAxisMaximum - leftAxis.mAxisMinimum);
		
		leftAxis.mCustomAxisMax = true;
		leftAxis.mAxisMaximum = 3.6f * trackGraph.maxSpeed;
		leftAxis.mAxisRange = Math.abs(leftAxis.mAxisMaximum - leftAxis.mAxisMinimum);
		{

			rightAxis.mEnabled = true;
			rightAxis.mCustomAxisMin = true;
			rightAxis.mAxisMinimum = 3.6f * trackGraph.minSpeed;
			rightAxis.mAxisRange = Math.abs(rightAxis.mAxisMaximum - rightAxis.mAxisMinimum);
						
			rightAxis.mCustomAxisMax = true;
			rightAxis.mAxisMaximum = 3.6f * trackGraph.maxSpeed;
			rightAxis.mAxisRange = Math.abs(rightAxis.mAxisMaximum - rightAxis.mAxisMinimum);
		}		
	}
	
	@Override
	public final LineDataSet buildDataSet(int buttonId)
	{
		// The distance radio button selects speed against metres; any other id falls back to speed
		// against time.
		if (buttonId == R.id.distanceRB)
		{
			return new LineDataSet(trackGraph.speedByDistance, buildTitle());
		}
		else
		{
			return new LineDataSet(trackGraph.speedByTime, buildTitle());
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The superclass inflates the layout; the views are looked up in it so updateTextFields
		// can fill them.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		minimumSpeedView = (TextView) view.findViewById(R.id.minimumSpeedTV);
		maximumSpeedView = (TextView) view.findViewById(R.id.maximumSpeedTV);
		averageSpeedView = (TextView) view.findViewById(R.id.averageSpeedTV);
		averageClimbingSpeedView = (TextView) view.findViewById(R.id.averageClimbingSpeedTV);
		averageDecliningSpeedView = (TextView) view.findViewById(R.id.averageDecliningSpeedTV);
		averageFlatSpeedView = (TextView) view.findViewById(R.id.averageFlatSpeedTV);
		return view;
	}

	@Override
	public final void updateTextFields()
	{
		final Format sf = speedFormat;
		try
		{
			// Equal start and end times mean there is no time span, and every speed value would
			// still be 0, so N/A is shown instead.
			if (trackGraph.startTime == trackGraph.endTime)
			{
				minimumSpeedView.setText("N/A");
				maximumSpeedView.setText("N/A");
				averageSpeedView.setText("N/A");
				averageClimbingSpeedView.setText("N/A");
				averageDecliningSpeedView.setText("N/A");
				averageFlatSpeedView.setText("N/A");
			}
			else
			{
				minimumSpeedView.setText(sf.format(trackGraph.minSpeed));
				maximumSpeedView.setText(sf.format(trackGraph.maxSpeed));
				averageSpeedView.setText(sf.format(trackGraph.averageSpeed));
				averageClimbingSpeedView.setText(sf.format(trackGraph.averageClimbingSpeed));
				averageDecliningSpeedView.setText(sf.format(trackGraph.averageDecliningSpeed));
				averageFlatSpeedView.setText(sf.format(trackGraph.averageFlatSpeed));
			}
		}
		catch (Exception e)
		{
			// Any exception is logged rather than thrown; fields already set before it keep their
			// new text.
			Log.e("TrackGraphSpeedFragment", "Exception during update of text fields", e);
		}
	}
}
