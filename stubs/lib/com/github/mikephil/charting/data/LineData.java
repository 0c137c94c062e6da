// Stand-in for MPAndroidChart's LineData (the library is not served here).
package com.github.mikephil.charting.data;

public class LineData extends ChartData {
    public LineData() {
        super();
    }
}
