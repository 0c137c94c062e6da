package app.geo.track;

public final class Vec4 {
    public double first;
    public double second;
    public double third;
    public double fourth;

    public Vec4() {
    }
}
