/*
 * Immutable bus message carrying a picked instant as epoch milliseconds.
 */
package registration.rows;

public final class DateChangeEvent {
    public final long timeMillis;

    public DateChangeEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
