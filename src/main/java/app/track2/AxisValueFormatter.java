/*
 * Formats chart axis values with one of the fragment's formats: kind 0 as kilometers, 1 as an
 * elapsed duration, and any other kind as time of day.
 */
package app.track2;

public final class AxisValueFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    public final int kind;
    public final TrackGraphFragment target;

    public AxisValueFormatter(final TrackGraphFragment target, final int i) {
        super();
        this.kind = i;
        this.target = target;
    }

    @Override
    public final String getFormattedValue(final float n) {
        switch (this.kind) {
            case 0:
                // The formats are fetched at call time, so the time-of-day labels use the
                // fragment's current startTime.
                return this.target.kmFormat.format(Float.valueOf(n));
            case 1:
                return this.target.durationFormat.format(Float.valueOf(n));
            default:
                return this.target.timeOfDayFormat.format(Float.valueOf(n));
        }
    }
}
