// Stand-in for MPAndroidChart's ChartData (the library is not served here): the data sets of a
// chart and their extremes, which calcMinMax() computes.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData {
    public float mYMax = -Float.MAX_VALUE;
    public float mYMin = Float.MAX_VALUE;
    public float mXMax = -Float.MAX_VALUE;
    public float mXMin = Float.MAX_VALUE;
    /**
     * A side that has no data sets keeps min above max here; the library's per-axis getters then
     * fall back to the other side's extremes, which nothing here does, so LineChart.range shows
     * that side as 0 to 1.
     */
    public float mLeftAxisMax = -Float.MAX_VALUE;
    public float mLeftAxisMin = Float.MAX_VALUE;
    public float mRightAxisMax = -Float.MAX_VALUE;
    public float mRightAxisMin = Float.MAX_VALUE;
    public List<LineDataSet> mDataSets = new ArrayList<LineDataSet>();

    public ChartData() {
    }

    /** Computes the x and y extremes over all data sets, and per axis side. */
    public void calcMinMax() {
        if (mDataSets == null) {
            return;
        }
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mLeftAxisMax = -Float.MAX_VALUE;
        mLeftAxisMin = Float.MAX_VALUE;
        mRightAxisMax = -Float.MAX_VALUE;
        mRightAxisMin = Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.mValues) {
                mXMax = Math.max(mXMax, e.getX());
                mXMin = Math.min(mXMin, e.getX());
                mYMax = Math.max(mYMax, e.getY());
                mYMin = Math.min(mYMin, e.getY());
                if (set.mAxisDependency == YAxis.AxisDependency.RIGHT) {
                    mRightAxisMax = Math.max(mRightAxisMax, e.getY());
                    mRightAxisMin = Math.min(mRightAxisMin, e.getY());
                } else {
                    mLeftAxisMax = Math.max(mLeftAxisMax, e.getY());
                    mLeftAxisMin = Math.min(mLeftAxisMin, e.getY());
                }
            }
        }
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
