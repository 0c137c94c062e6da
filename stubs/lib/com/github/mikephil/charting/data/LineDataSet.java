// Stand-in for MPAndroidChart's LineDataSet (the library is not served here): the entries of one
// line and how it is drawn. The app sets these fields directly; LineChart reads them when drawing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public final List<Entry> mValues;
    public final String mLabel;
    public List<Integer> mColors;
    public YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    public boolean mDrawCircles = true;
    public boolean mDrawValues = true;
    public float mLineWidth = 2.5f;
    public float mCircleRadius = 8f;
    public int mFillAlpha = 85;
    public boolean mDrawFilled;
    public int mFillColor = 0xFF8CEAFF;
    public int mHighLightColor = 0xFFBBBBBB;

    public LineDataSet(List<Entry> yVals, String label) {
        this.mValues = yVals == null ? new ArrayList<Entry>() : yVals;
        this.mLabel = label;
        this.mColors = new ArrayList<Integer>();
        this.mColors.add(0xFF8CEAFF);
    }

    public String getLabel() {
        return mLabel;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public int getColor() {
        return mColors.isEmpty() ? 0xFF8CEAFF : mColors.get(0);
    }
}
