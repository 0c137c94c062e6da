// Stand-in for MPAndroidChart's YAxis (the library is not served here).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public final AxisDependency mAxisDependency;
    public float mSpacePercentTop = 10f;
    public float mSpacePercentBottom = 10f;
    public YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public YAxis(AxisDependency axis) {
        this.mAxisDependency = axis;
    }
}
