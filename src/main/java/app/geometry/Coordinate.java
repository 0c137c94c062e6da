package app.geometry;

import java.io.Serializable;

/**
 * A point of up to three values. As the coordinate of a GeoPoint, x is the longitude, y the
 * latitude and z the altitude; as a world or pixel point of a Projection, x and y are pixels at
 * the given zoom, counted from the top-left corner of the map, and z is unused (0).
 */
public final class Coordinate implements Serializable, Cloneable {
  public double x;
  public double y;
  public double z;
  /** Accuracy of the reading in metres; NaN when there was no reading. */
  public double accuracy = Double.NaN;

  public Coordinate() {
  }

  public Coordinate(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public Coordinate(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getZ() {
    return z;
  }

  /** Plane distance to other, in the units of x and y; z is not counted. */
  public double distanceTo(Coordinate other) {
    double dx = x - other.x;
    double dy = y - other.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
