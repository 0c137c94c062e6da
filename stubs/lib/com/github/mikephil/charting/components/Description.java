// Stand-in for MPAndroidChart's Description (the library is not served here): the chart's
// description text, drawn unless disabled.
package com.github.mikephil.charting.components;

public class Description {
    public boolean mEnabled = true;
    public String text = "Description Label";

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
