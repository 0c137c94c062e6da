/*
 * Base fragment for track graph pages. It inflates the layout named by the layout argument, sets
 * up a line chart and radio group, and redraws the chart when the track data or the checked x axis
 * button changes. Subclasses supply the series through buildDataSet, the y axes through
 * configureAxes and the statistics through updateTextFields. graphReady and graphUpdated record
 * whether text and graph were filled for the current data. setTrackGraph clears both flags,
 * onPause drops the data, and onActivityCreated fills in what setTrackGraph could not.
 */
package app.track2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.category.OverlayRepaintTask;

import bratevel.RadioCheckedChangeListener;

public abstract class TrackGraphFragment extends Fragment implements OnChartValueSelectedListener
{
    public static final int DEFAULT_ID = 0;
    public LineChart lineChart;
    /**
     * Set by setTrackGraph and cleared by onPause; subclasses read their series and statistics
     * from it.
     */
    public TrackGraphInfo trackGraph;
    /**
     * Set when setTrackGraph has an activity to run its task on, or when onActivityCreated fills
     * the text fields; it stops onActivityCreated from filling them again.
     */
    public boolean graphReady;
    /**
     * Kind numbers select the behavior: timeOfDayFormat adds startTime, durationFormat prints UTC,
     * kmFormat divides by 1000 and speedFormat multiplies by 3.6.
     */
    public final ElapsedTimeFormat timeOfDayFormat;
    public final DistanceSpeedFormat kmFormat;
    public final ElapsedTimeFormat durationFormat;
    public final DistanceSpeedFormat speedFormat;
    /**
     * Start of the track in milliseconds, added to x values by the time-of-day format.
     */
    public long startTime;
    /**
     * Layout resource from the layout argument, read in onCreate and inflated in onCreateView.
     */
    public int layoutResId;
    public RadioGroup radioGroup;
    public final DecimalFormat oneDecimalFormat;
    /**
     * Set once updateGraph runs, so onActivityCreated does not redraw a graph that setTrackGraph
     * already drew.
     */
    public boolean graphUpdated;
    
    public TrackGraphFragment() {
        this.oneDecimalFormat = new DecimalFormat("0.0");
        new DecimalFormat("0.00");
        this.startTime = 0L;
        this.timeOfDayFormat = new ElapsedTimeFormat(this, 1);
        this.kmFormat = new DistanceSpeedFormat(0);
        this.durationFormat = new ElapsedTimeFormat(this, 0);
        this.speedFormat = new DistanceSpeedFormat(1);
        this.radioGroup = null;
        this.graphReady = false;
        this.graphUpdated = false;
    }
    
    @Override
    public final void onPause() {
        Log.d("TrackGraphFragment", "Pause is called");
        this.graphReady = false;
        // After a pause the fragment has no data until setTrackGraph is called again.
        this.trackGraph = null;
        if (this.radioGroup != null) {
            // Detaching the listener keeps radio changes from reaching updateGraph while
            // trackGraph is null.
            this.radioGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener)null);
        }
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    public final void setTrackGraph(final TrackGraphInfo trackGraph) {
        // A null trackGraph throws NullPointerException here; speedByDistance is read only for
        // this log.
        Log.d("TrackGraphInfo", "Track graph set in graph fragment with num elements " + trackGraph.speedByDistance.size());
        // Both flags reset so that new data is shown even if older data was already drawn.
        this.graphReady = false;
        this.graphUpdated = false;
        this.trackGraph = trackGraph;
        this.startTime = trackGraph.startTime;
        final Activity activity = this.getActivity();
        // Without an activity, graphReady stays false and onActivityCreated fills the text later.
        if (activity != null) {
            this.graphReady = true;
            // runOnUiThread runs the task at once when already on the UI thread; otherwise it
            // posts the task.
            activity.runOnUiThread(new OverlayRepaintTask(this));
        }
        else {
            Log.d("TrackGraphFragment", "setTrackGraphInfo called before activity set for fragment");
        }
        // Before onCreateView, radioGroup is null; onActivityCreated, which runs after it, then
        // draws the graph instead.
        if (this.radioGroup != null) {
            this.radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(this));
            // The currently checked button sets the x axis now, and the listener handles later
            // changes.
            this.updateGraph(this.radioGroup.getCheckedRadioButtonId());
        }
    }
    
    /**
     * Returns the series for the checked radio button id; a null result leaves the chart cleared.
     */
    public abstract LineDataSet buildDataSet(final int p0);

    /**
     * Receives the left and right y axes, which are configured before each redraw.
     */
    public abstract void configureAxes(final YAxis p0, final YAxis p1);

    public final void updateGraph(final int radioId) {
        Log.d("TrackGraphFragment", "Update graph is called");
        try {
            // If onCreateView found no chart, lineChart is null and this throws; the catch below
            // logs it.
            this.configureAxes(this.lineChart.getAxisLeft(), this.lineChart.getAxisRight());
            // The flag is set before the chart is rebuilt, so onActivityCreated skips its redraw
            // even if a later step throws.
            this.graphUpdated = true;
            // clear the previous chart contents
            final LineChart chart = this.lineChart;
            chart.clear();

            final LineDataSet dataSet = this.buildDataSet(radioId);
            if (dataSet != null) {
                dataSet.mAxisDependency = YAxis.AxisDependency.LEFT;
                // One theme color is used for both the line and the fill.
                final int color = this.getResources().getColor(no.soldetec.norgeskart.R.color.theme_primary_color);
                // The color list is cleared and refilled so the line has exactly one color.
                if (dataSet.mColors == null) {
                    dataSet.mColors = new ArrayList<Integer>();
                }
                dataSet.mColors.clear();
                dataSet.mColors.add(color);
                dataSet.mDrawCircles = false;
                dataSet.mLineWidth = Utils.convertDpToPixel(2.0f);
                dataSet.mCircleRadius = Utils.convertDpToPixel(3.0f);
                // An alpha of 255 makes the fill fully opaque.
                dataSet.mFillAlpha = 255;
                dataSet.mDrawFilled = true;
                dataSet.mFillColor = this.getResources().getColor(no.soldetec.norgeskart.R.color.theme_primary_color);
                dataSet.mHighLightColor = Color.rgb(244, 117, 117);
                dataSet.mDrawValues = false;
                final ArrayList dataSets = new ArrayList<>();
                dataSets.add(dataSet);
                final ChartData chartData = new LineData();
                // -3.4028235E38F equals -Float.MAX_VALUE; each pair starts at the two float
                // extremes before calcMinMax() runs.
                chartData.mYMax = -3.4028235E38F;
                chartData.mYMin = Float.MAX_VALUE;
                chartData.mXMax = -3.4028235E38F;
                chartData.mXMin = Float.MAX_VALUE;
                chartData.mLeftAxisMax = -3.4028235E38F;
                chartData.mLeftAxisMin = Float.MAX_VALUE;
                chartData.mRightAxisMax = -3.4028235E38F;
                chartData.mRightAxisMin = Float.MAX_VALUE;
                chartData.mDataSets = dataSets;
                // Starting from the extremes lets the first real value replace each bound, so the
                // result matches the data set's actual range.
                chartData.calcMinMax();
                this.lineChart.setData(chartData);
                // Duration and time-of-day axes keep labels at least 3600 x units apart, while the
                // distance axis steps by 1. Formatter kind 1 prints durations, kind 2 prints clock
                // times and kind 0 prints kilometers.
                if (radioId == no.soldetec.norgeskart.R.id.durationRB) {
                    final XAxis xAxis = this.lineChart.getXAxis();
                    xAxis.mPosition = XAxis.XAxisPosition.BOTTOM_INSIDE;
                    xAxis.setAvoidFirstLastClipping(true);
                    xAxis.mTextColor = Color.BLACK;
                    xAxis.mDrawGridLines = false;
                    xAxis.mDrawAxisLine = true;
                    xAxis.mGranularityEnabled = true;
                    xAxis.setGranularity(3600.0f);
                    xAxis.mAxisValueFormatter = new AxisValueFormatter(this, 1);
                }
                else if (radioId == no.soldetec.norgeskart.R.id.timeRB) {
                    final XAxis xAxis = this.lineChart.getXAxis();
                    xAxis.mPosition = XAxis.XAxisPosition.BOTTOM_INSIDE;
                    xAxis.setAvoidFirstLastClipping(true);
                    // -16777216 is 0xFF000000, the same opaque black as Color.BLACK above.
                    xAxis.mTextColor = -16777216;
                    xAxis.mDrawGridLines = false;
                    xAxis.mDrawAxisLine = true;
                    xAxis.mGranularityEnabled = true;
                    xAxis.setGranularity(3600.0f);
                    xAxis.mAxisValueFormatter = new AxisValueFormatter(this, 2);
                }
                else {
                    final XAxis xAxis = this.lineChart.getXAxis();
                    xAxis.mPosition = XAxis.XAxisPosition.BOTTOM_INSIDE;
                    xAxis.setAvoidFirstLastClipping(true);
                    xAxis.mTextColor = -16777216;
                    xAxis.mDrawGridLines = false;
                    xAxis.mDrawAxisLine = true;
                    xAxis.mGranularityEnabled = true;
                    xAxis.setGranularity(1.0f);
                    xAxis.mAxisValueFormatter = new AxisValueFormatter(this, 0);
                }
            }
        }
        catch (final Exception ex) {
            Log.e("TrackGraphFragment", "Exception during update of graph", (Throwable)ex);
        }
    }
    
    public abstract void updateTextFields();
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("TrackGraphFragment", "onActivityCreated() called");
        if (this.trackGraph != null) {
            // Fills the text only if setTrackGraph could not, because no activity was attached at
            // that time.
            if (!this.graphReady) {
                this.graphReady = true;
                this.updateTextFields();
            }
            // Draws the graph only if setTrackGraph had no radio group to do it with.
            if (this.radioGroup != null && !this.graphUpdated) {
                this.radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(this));
                this.updateGraph(this.radioGroup.getCheckedRadioButtonId());
            }
        }
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set; when the layout key is absent, getInt returns 0.
        this.layoutResId = getArguments().getInt("layout");
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With no parent, the layout_ attributes on the root view are not applied, and the view is
        // returned unattached.
        final View inflate = inflater.inflate(this.layoutResId, (ViewGroup)null, false);
        this.lineChart = (LineChart)inflate.findViewById(no.soldetec.norgeskart.R.id.lineChart);
        // A layout without a chart skips this setup and leaves radioGroup null, so setTrackGraph
        // and onActivityCreated never call updateGraph.
        if (this.lineChart != null) {
            this.lineChart.setBackgroundColor(Color.WHITE);
            this.lineChart.getDescription().setEnabled(false);
            this.lineChart.setTouchEnabled(true);
            this.lineChart.setOnChartValueSelectedListener(this);
            this.lineChart.setDrawGridBackground(false);
            this.lineChart.setDragEnabled(true);
            this.lineChart.setScaleEnabled(true);
            this.lineChart.setScaleXEnabled(true);
            // Only horizontal zoom is allowed, so the y range stays fixed.
            this.lineChart.setScaleYEnabled(false);
            this.radioGroup = (RadioGroup)inflate.findViewById(no.soldetec.norgeskart.R.id.plotXAxisType);
            // The left axis draws its labels inside the chart area.
            this.lineChart.getAxisLeft().mPosition = YAxis.YAxisLabelPosition.INSIDE_CHART;
        }
        return inflate;
    }
}
