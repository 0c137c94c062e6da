/*
 * Accumulates a closed path from successive (x, y) samples. After the first sample, each new
 * sample and the one before it go to AreaMethod.computeSegment. The segment's first and fourth
 * components update two running pairs through Ellipsoid.rotate, while wrapCount sums the signed
 * crossings reported by crossingDirection. finish adds the closing segment back to the first
 * sample and wraps the fourth-component total into a symmetric range around zero. It shifts that
 * total by half the range when the crossing count is odd and returns it negated, together with the
 * sample count and the first-component total. finish only reads the tracker's fields, so samples
 * can still be added after it is called.
 */
package app.geo.track;

import app.dravetra.AppUtil;
import geo.utm.Ellipsoid;

public final class PathTracker {
    public final AreaMethod state;
    /**
     * 4π times state.radiusSquared; finish wraps its result into the range from minus half to plus
     * half of this value.
     */
    public final double circumference;
    /**
     * Passed unchanged to every computeSegment call.
     */
    public final int mask;
    /**
     * Running pair for the segments' first components; only its semiMajorAxis part reaches the
     * returned TrackPoint.
     */
    public final Ellipsoid accumulated;
    /**
     * Running pair for the segments' fourth components, which finish wraps and returns as the
     * correction.
     */
    public final Ellipsoid trail;
    public int sampleCount;
    /**
     * Signed total of crossingDirection results; only its parity is used in finish.
     */
    public int wrapCount;
    /**
     * prevWrapped and prevX hold the most recent sample, with y already normalised.
     */
    public double prevWrapped;
    public double prevX;
    /**
     * lastWrapped and lastX hold the first sample, despite their names: they are set only when
     * sampleCount is 0 and serve as the end point of the closing segment.
     */
    public double lastWrapped;
    public double lastX;

    public PathTracker(AreaMethod state) {
        this.state = state;
        this.circumference = state.radiusSquared * 12.566370614359172d;
        this.mask = 50585;
        Ellipsoid ellipsoid = new Ellipsoid(0);
        this.accumulated = ellipsoid;
        Ellipsoid ellipsoid2 = new Ellipsoid(0);
        this.trail = ellipsoid2;
        this.sampleCount = 0;
        this.wrapCount = 0;
        // Both pairs are zeroed explicitly so that the first rotate starts from zero.
        ellipsoid.semiMajorAxis = 0.0d;
        ellipsoid.eccentricitySq = 0.0d;
        ellipsoid2.semiMajorAxis = 0.0d;
        ellipsoid2.eccentricitySq = 0.0d;
        this.prevWrapped = Double.NaN;
        this.prevX = Double.NaN;
        this.lastWrapped = Double.NaN;
        this.lastX = Double.NaN;
    }

    /**
     * Returns +1 when the normalised x is at most 0, the normalised y is above 0 and the first
     * output of AppUtil.normalizePoint is positive. It returns -1 for the mirror case and 0
     * otherwise, so two values with the same sign always give 0.
     */
    public static int crossingDirection(double x, double y) {
        double n1 = AppUtil.normalizeLongitude(x);
        double n2 = AppUtil.normalizeLongitude(y);
        Ellipsoid differenceVector = new Ellipsoid();
        AppUtil.normalizePoint(differenceVector, n1, n2);
        double diffX = differenceVector.semiMajorAxis;
        if (n1 <= 0.0d && n2 > 0.0d && 0 < diffX) {
            return 1;
        }
        if (n2 <= 0.0d && n1 > 0.0d && 0 > diffX) {
            return -1;
        }
        return 0;
    }

    public final void addSample(double currentX, double currentY) {
        // Only y is normalised; x is stored and passed on as given.
        double wrappedY = AppUtil.normalizeLongitude(currentY);
        if (this.sampleCount == 0) {
            this.prevX = currentX;
            this.lastX = currentX;
            this.prevWrapped = wrappedY;
            this.lastWrapped = wrappedY;
        } else {
            // The segment runs from the previous sample to this one, with both y values
            // normalised.
            GeodesicSegment deltas = this.state.computeSegment(this.prevX, this.prevWrapped, currentX, wrappedY, this.mask);
            Ellipsoid newAccumulated = this.accumulated;
            double offsetX = deltas.first;
            Ellipsoid newAccumulated2 = new Ellipsoid();
            Ellipsoid.rotate(newAccumulated2, newAccumulated.semiMajorAxis, newAccumulated.eccentricitySq, offsetX);
            newAccumulated.semiMajorAxis = newAccumulated2.semiMajorAxis;
            newAccumulated.eccentricitySq = newAccumulated2.eccentricitySq;
            Ellipsoid newTrail = this.trail;
            double offsetY = deltas.fourth;
            Ellipsoid newTrail2 = new Ellipsoid();
            Ellipsoid.rotate(newTrail2, newTrail.semiMajorAxis, newTrail.eccentricitySq, offsetY);
            newTrail.semiMajorAxis = newTrail2.semiMajorAxis;
            newTrail.eccentricitySq = newTrail2.eccentricitySq;
            // The crossing is measured between the previous and the current normalised y, the same
            // pair the segment used.
            this.wrapCount += crossingDirection(this.prevWrapped, wrappedY);
            this.prevX = currentX;
            this.prevWrapped = wrappedY;
        }
        this.sampleCount++;
    }

    public final TrackPoint finish() {
        int i = this.sampleCount;
        // With 0 or 1 samples no segment exists, so both totals are reported as 0 alongside the
        // count.
        if (i < 2) {
            return new TrackPoint(i, 0.0d, 0.0d);
        }
        Ellipsoid endAccumulated = this.accumulated;
        // closing segment from the last sample back to the first one
        GeodesicSegment endDeltas = this.state.computeSegment(this.prevX, this.prevWrapped, this.lastX, this.lastWrapped, this.mask);
        Ellipsoid endTrail = this.trail;
        // The closing segment is added to copies of the totals, leaving the stored pairs
        // untouched.
        double cumulativeY = endDeltas.fourth;
        Ellipsoid endTrail2 = new Ellipsoid();
        Ellipsoid.rotate(endTrail2, endTrail.semiMajorAxis, endTrail.eccentricitySq, cumulativeY);
        double endX = endTrail2.semiMajorAxis;
        double endY = endTrail2.eccentricitySq;
        int totalCount = this.sampleCount;
        double segmentX = endDeltas.first;
        Ellipsoid endAccumulated2 = new Ellipsoid();
        Ellipsoid.rotate(endAccumulated2, endAccumulated.semiMajorAxis, endAccumulated.eccentricitySq, segmentX);
        double accumulatedX = endAccumulated2.semiMajorAxis;
        // The closing segment's crossing also counts toward the parity.
        int finalWrapCount = this.wrapCount + crossingDirection(this.prevWrapped, this.lastWrapped);
        double circumference = this.circumference;
        double halfCircumference = circumference / 2.0d;
        double adjustedX;
        // Java's % keeps the sign of the dividend, so the remainder lies strictly between -C and C
        // and is then moved into [-C/2, C/2). With C = 10, an endX of 27 leaves 7, which becomes
        // -3, and an endX of -8 becomes 2.
        double remainderX = endX % circumference;
        if (remainderX < (-halfCircumference)) {
            adjustedX = remainderX + circumference;
        } else {
            boolean isBelowHalfCircumference = remainderX < halfCircumference;
            if (isBelowHalfCircumference) {
                adjustedX = remainderX;
            } else {
                adjustedX = remainderX - circumference;
            }
        }
        Ellipsoid ellipsoid = new Ellipsoid();
        Ellipsoid.rotate(ellipsoid, adjustedX, endY, 0.0d);
        double newX = ellipsoid.semiMajorAxis;
        double newY = ellipsoid.eccentricitySq;
        // For an odd crossing count the value is shifted by half the range toward the other side
        // of zero. With C = 10, newX = -3 gets a phase of +5.
        if ((finalWrapCount & 1) != 0) {
            double phase = (newX < 0.0d ? 1 : -1) * circumference / 2.0d;
            Ellipsoid ellipsoid2 = new Ellipsoid();
            Ellipsoid.rotate(ellipsoid2, newX, newY, phase);
            newX = ellipsoid2.semiMajorAxis;
            newY = ellipsoid2.eccentricitySq;
        }
        // After negation the value is moved back into (-C/2, C/2]: above C/2 it loses C, and at or
        // below -C/2 it gains C.
        double finalX = -newX;
        double finalY = -newY;
        if (finalX > halfCircumference) {
            Ellipsoid ellipsoid3 = new Ellipsoid();
            Ellipsoid.rotate(ellipsoid3, finalX, finalY, -circumference);
            finalX = ellipsoid3.semiMajorAxis;
        } else if (finalX <= (-halfCircumference)) {
            Ellipsoid ellipsoid4 = new Ellipsoid();
            Ellipsoid.rotate(ellipsoid4, finalX, finalY, circumference);
            finalX = ellipsoid4.semiMajorAxis;
        }
        // Adding 0.0 turns a negative zero into positive zero; accumulatedX is reported without
        // any wrapping.
        return new TrackPoint(totalCount, accumulatedX, finalX + 0.0d);
    }
}
