/*
 * Holds an integer progression from the base class and adds an inclusive bounds test that ignores
 * step, an emptiness check that follows step direction, and equality, hashing and text built from
 * the first and last values only.
 */
package app.intrange;

import app.support.MultiPurposeHelper;

public final class IntRange extends kotlin.ranges.IntProgression {
    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    public final static MultiPurposeHelper DEFAULT_BOUNDS = new MultiPurposeHelper(18, 0);

    /**
     * First 1 is above last 0 with a positive step, so isEmpty reports true.
     */
    public final static IntRange EMPTY = new IntRange(1, 0, 1);

    public final boolean includes(int value) {
        return this.getFirst() <= value && value <= this.getLast();
    }

    @Override
    public final boolean isEmpty() {
        return this.getStep() > 0 ? this.getFirst() > this.getLast() : this.getFirst() < this.getLast();
    }

    @Override
    public boolean equals(Object other) {
        // Any two empty ranges are equal; otherwise only first and last are compared, so step is
        // not considered.
        return other instanceof IntRange && (this.isEmpty() && ((IntRange)other).isEmpty() || this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast());
    }

    @Override
    public int hashCode() {
        return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
    }

    @Override
    public String toString() {
        return this.getFirst() + ".." + this.getLast();
    }
}
