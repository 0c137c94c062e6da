package app.track2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chart.LineDataSetStyle;

import chartdata.ChartDataSet;

import no.soldetec.norgeskart.R;

import java.text.Format;

/**
 * Speed tab: charts speed against distance or time and fills in the minimum, maximum and average
 * fields.
 */
public class TrackSpeedFragment extends TrackGraphFragment
{
	public TextView minimumSpeedView, maximumSpeedView, averageSpeedView, averageClimbingSpeedView, averageDecliningSpeedView, averageFlatSpeedView;

	public final String buildTitle()
	{
		return j0(R.string.fragment_track_speed) + " (" + j0(R.string.speed_kilometer_hour) + ")";
	}

	@Override
	public final void configureAxes(LineDataSetStyle leftAxis, LineDataSetStyle rightAxis)
	{
		leftAxis.enabled = true;
		leftAxis.customMinimum = true;
		// The axis bounds are fixed to the smoothed speed extremes, converted from m/s to km/h so
		// they match the charted values.
		leftAxis.minimum = 3.6f * trackGraph.minSpeed;
		leftAxis.range = Math.abs(leftAxis.maximum - leftAxis.minimum);
		
		leftAxis.customMaximum = true;
		leftAxis.maximum = 3.6f * trackGraph.maxSpeed;
		leftAxis.range = Math.abs(leftAxis.maximum - leftAxis.minimum);
		{

			rightAxis.enabled = true;
			rightAxis.customMinimum = true;
			rightAxis.minimum = 3.6f * trackGraph.minSpeed;
			rightAxis.range = Math.abs(rightAxis.maximum - rightAxis.minimum);
						
			rightAxis.customMaximum = true;
			rightAxis.maximum = 3.6f * trackGraph.maxSpeed;
			rightAxis.range = Math.abs(rightAxis.maximum - rightAxis.minimum);
		}		
	}
	
	@Override
	public final ChartDataSet buildDataSet(int buttonId)
	{
		// Any button other than distanceRB selects the time series.
		if (buttonId == R.id.distanceRB)
		{
			return new ChartDataSet(buildTitle(), trackGraph.speedByDistance);
		}
		else
		{
			return new ChartDataSet(buildTitle(), trackGraph.speedByTime);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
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
		// Failures are logged rather than thrown, so a failed update does not end the view.
		try
		{
			// When start and end times are equal, no time has passed and the averages were never
			// computed, so every field shows N/A.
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
			Log.e("TrackGraphSpeedFragment", "Exception during update of text fields", e);
		}
	}
}
