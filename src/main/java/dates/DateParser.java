package dates;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Parses the date text of a field value (ISO 8601, as Record writes dates) into its time in
 * milliseconds.
 */
public class DateParser {

    // The time of the last parsed text, in milliseconds since the epoch.
    public long time;

    public DateParser parse(String text) {
        time = ISODateTimeFormat.dateTimeParser().parseMillis(text);
        return this;
    }
}
