// Stand-in for MPAndroidChart's OnChartValueSelectedListener (the library is not served here).
// The stand-in chart does not highlight values, so it calls no method of it.
package com.github.mikephil.charting.listener;

public interface OnChartValueSelectedListener {
}
