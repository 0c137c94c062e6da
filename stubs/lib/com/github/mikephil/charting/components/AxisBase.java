// Stand-in for MPAndroidChart's AxisBase (the library is not served here): what an axis shows.
// The app sets these fields directly; LineChart reads them when drawing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    public boolean mEnabled = true;
    public int mTextColor = 0xFF000000;
    public ValueFormatter mAxisValueFormatter;
    public float mGranularity = 1f;
    public boolean mGranularityEnabled;
    public boolean mDrawLabels = true;
    public boolean mDrawAxisLine = true;
    public boolean mDrawGridLines = true;
    public boolean mCustomAxisMin;
    public boolean mCustomAxisMax;
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;
    public int mLabelCount = 6;

    /** Labels are at least this far apart; turns granularity on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    /** The label text of value, through the formatter when one is set. */
    public String getFormattedLabel(float value) {
        return mAxisValueFormatter == null ? String.valueOf(value) : mAxisValueFormatter.getFormattedValue(value);
    }
}
