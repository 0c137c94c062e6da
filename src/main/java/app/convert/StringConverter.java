package app.convert;

import datetime.Chronology;
import datetime.format.StandardFormats;

public final class StringConverter extends AbstractConverter
        implements ReadableConverter {

    /**
     * Shared instance of this converter.
     */
    public static final StringConverter INSTANCE = new StringConverter();

    public long getInstantMillis(Object object, Chronology chrono) {
        String str = (String) object;
        // The parser takes the given chronology, so the same text can yield different millis under
        // different chronologies.
        return StandardFormats.parser.withChronology(chrono).parseMillis(str);
    }

    /**
     * Gets the supported type.
     *
     * @return String.class
     */
    public Class getSupportedType() {
        return String.class;
    }

}
