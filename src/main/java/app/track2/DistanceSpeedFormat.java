/*
 * Formats a Number with two decimals as either distance or speed: kind 0 divides meters by 1000
 * and any other kind multiplies by 3.6, so 1234 prints 1.23 or 4442.40.
 */
package app.track2;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public final class DistanceSpeedFormat extends Format {
    public final DecimalFormat format;
    public final int kind;

    public DistanceSpeedFormat(final int i) {
        super();
        this.kind = i;
        // Pattern 0.00 always prints two decimals and at least one integer digit, so 0.5 becomes
        // 0.50.
        this.format = new DecimalFormat("0.00");
    }

    public final StringBuffer format(final Object o, final StringBuffer sb, final FieldPosition fieldPosition) {
        switch (this.kind) {
            case 0:
                // meters to kilometers
                return this.format.format(((Number)o).doubleValue() / 1000.0, sb, fieldPosition);
            default:
                // meters per second to kilometers per hour
            	return this.format.format(((Number)o).doubleValue() * 3.6, sb, fieldPosition);
        }
    }

    public final Object parseObject(final String s, final ParsePosition parsePosition) {
        return null;
    }
}
