/*
 * Formats millisecond values as HH:mm:ss in two ways. Kind 0 treats the value as a duration and
 * prints it in UTC. Kind 1 adds the value to the fragment's startTime and prints the local clock
 * time. startTime is read on every call, so later changes to it show in the next labels.
 */
package app.track2;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class ElapsedTimeFormat extends Format {
    public final SimpleDateFormat timeFormat;
    public final int kind;
    public final TrackGraphFragment target;

    public ElapsedTimeFormat(final TrackGraphFragment target, final int i) {
        super();
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.kind = i;
        this.target = target;
        // Only kind 1 keeps the device's default time zone.
        switch (i) {
            case 1: {
                break;
            }
            default: {
                // durations are formatted in UTC so the local offset is not added
                this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }
    }

    public final StringBuffer format(final Object o, final StringBuffer sb, final FieldPosition fieldPosition) {
        switch (this.kind) {
            case 0:
                // Durations of a day or more wrap because HH shows only the hour of the day;
                // 90061000 ms prints 01:01:01.
                return this.timeFormat.format(new Date(((Number)o).longValue()), sb, fieldPosition);
            default:
                // Example: with startTime at local midnight, an x value of 3600000 prints
                // 01:00:00.
                return this.timeFormat.format(new Date(this.target.startTime + ((Number)o).longValue()), sb, fieldPosition);
        }
    }

    public final Object parseObject(final String s, final ParsePosition parsePosition) {
        return null;
    }
}
