package app.track2;

public final class AxisValueFormatter extends p3.a_2 {
    public final int kind;
    public final TrackGraphFragment target;

    public AxisValueFormatter(final TrackGraphFragment target, final int i) {
        super(0);
        this.kind = i;
        this.target = target;
    }

    /**
     * Kind 0 shows kilometers, 1 an elapsed duration, and any other kind time of day, all using
     * the target's formats.
     */
    public final String a(final float n) {
        switch (this.kind) {
            case 0:
                return this.target.kmFormat.format(Float.valueOf(n));
            case 1:
                return this.target.durationFormat.format(Float.valueOf(n));
            default:
                return this.target.timeOfDayFormat.format(Float.valueOf(n));
        }
    }
}
