/*
 * Mutable holder of five doubles with no behaviour of its own.
 */
package app.geo.track;

public final class Vec5 {
    public double first;
    public double second;
    public double third;
    public double fourth;
    public double fifth;

    public Vec5() {
    }
}
