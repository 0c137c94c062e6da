/*
 * Holds a position as a Coordinate and turns it into display strings, an Android Location, or an
 * equality and hash key. getLatitude reads coordinate.y and getLongitude reads coordinate.x. The
 * four static DecimalFormats share one symbol set forced to a '.' separator, so their output does
 * not depend on the device locale. format returns latitude text then longitude text in a style
 * chosen by code: 1 gives decimal degrees, 2 gives degrees and decimal minutes, 3 gives degrees,
 * minutes and seconds. equals and hashCode look only at latitude and longitude, so altitude never
 * affects them.
 */
package app.map;

import android.location.Location;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import app.geometry.Coordinate;

public final class GeoPoint implements Serializable, Cloneable {
  public static final DecimalFormat LAT_FORMAT_FULL = new DecimalFormat("00.000000");
  public static final DecimalFormat LON_FORMAT_FULL = new DecimalFormat("000.000000");
  public static final DecimalFormat LAT_FORMAT_MINUTES = new DecimalFormat("00.0000");
  public static final DecimalFormat LAT_FORMAT_SECONDS = new DecimalFormat("00.00");

  static {
    // One symbols object is fetched and set on all four formats, so every one prints '.' as its
    // decimal separator.
    DecimalFormatSymbols symbols = LAT_FORMAT_FULL.getDecimalFormatSymbols();
    symbols.setDecimalSeparator('.');
    LAT_FORMAT_FULL.setDecimalFormatSymbols(symbols);
    LON_FORMAT_FULL.setDecimalFormatSymbols(symbols);
    LAT_FORMAT_MINUTES.setDecimalFormatSymbols(symbols);
    LAT_FORMAT_SECONDS.setDecimalFormatSymbols(symbols);
  }

  public Coordinate coordinate;

  /**
   * The two arguments reach Coordinate in swapped order, and altitude z starts at 0.0.
   */
  public GeoPoint(double x, double y) {
    coordinate = new Coordinate(y, x, 0.0);
  }

  public GeoPoint(double x, double y, double z) {
    coordinate = new Coordinate(y, x, z);
  }

  /**
   * A code that matches no case leaves both array elements null.
   */
  public static String[] format(GeoPoint connectionPoint, int coordinatesFormat) {
    String[] returnArray = new String[2];

    switch (coordinatesFormat) {
      case 0:
        throw null;

      case 1:
        returnArray[0] = String.format("%s%c N", LAT_FORMAT_FULL.format(connectionPoint.coordinate.y), '°');
        returnArray[1] = String.format("%s%c E", LON_FORMAT_FULL.format(connectionPoint.coordinate.x), '°');
        break;

      case 2:
        // Minutes are the fractional degrees times 60. For example, 59.9125 * 60 = 3594.75, and
        // 3594.75 % 60 = 54.75, which prints as "59° 54.7500' N". abs keeps the minutes positive
        // for southern and western values.
        double latitudeMinutes = Math.abs(connectionPoint.coordinate.y * 60.0) % 60.0;
        double longitudeMinuteValue = Math.abs(connectionPoint.coordinate.x * 60.0) % 60.0;
        // The whole degrees come from a truncating int cast, with abs in the negative branch so
        // that the S or W letter carries the sign. %02d pads latitude to two digits and %03d pads
        // longitude to three.
        if (connectionPoint.coordinate.y < 0.0) {
          returnArray[0] = String.format("%02d%c %s' S", (int) Math.abs(connectionPoint.coordinate.y), '°', LAT_FORMAT_MINUTES.format(latitudeMinutes));
        } else {
          returnArray[0] = String.format("%02d%c %s' N", (int) connectionPoint.coordinate.y, '°', LAT_FORMAT_MINUTES.format(latitudeMinutes));
        }

        if (connectionPoint.coordinate.x < 0.0) {
          returnArray[1] = String.format("%03d%c %s' W", (int) Math.abs(connectionPoint.coordinate.x), '°', LAT_FORMAT_MINUTES.format(longitudeMinuteValue));
        } else {
          returnArray[1] = String.format("%03d%c %s' E", (int) connectionPoint.coordinate.x, '°', LAT_FORMAT_MINUTES.format(longitudeMinuteValue));
        }
        break;

      case 3:
        // Seconds are the fractional minutes times 60. For 59.9125, the minutes are 54.75,
        // truncated to 54. The seconds are 54.75 * 60 = 3285, and 3285 % 60 = 45, giving "59° 54'
        // 45.00\" N".
        int minutes = (int) Math.abs(((connectionPoint.coordinate.y * 60.0) % 60.0));
        double seconds = Math.abs((connectionPoint.coordinate.y * 60.0) % 60.0 * 60.0) % 60.0;
        int longitudeMinutes = (int) Math.abs(((connectionPoint.coordinate.x * 60.0) % 60.0));
        double longitudeSeconds = Math.abs((connectionPoint.coordinate.x * 60.0) % 60.0 * 60.0) % 60.0;
        if (connectionPoint.coordinate.y < 0.0) {
          returnArray[0] = String.format("%02d%c %d' %s\" S", (int) Math.abs(connectionPoint.coordinate.y), '°', minutes, LAT_FORMAT_SECONDS.format(seconds));
        } else {
          returnArray[0] = String.format("%02d%c %d' %s\" N", (int) connectionPoint.coordinate.y, '°', minutes, LAT_FORMAT_SECONDS.format(seconds));
        }

        if (connectionPoint.coordinate.x < 0.0) {
          returnArray[1] = String.format("%03d%c %d' %s\" W", (int) Math.abs(connectionPoint.coordinate.x), '°', longitudeMinutes, LAT_FORMAT_SECONDS.format(longitudeSeconds));
        } else {
          returnArray[1] = String.format("%03d%c %d' %s\" E", (int) connectionPoint.coordinate.x, '°', longitudeMinutes, LAT_FORMAT_SECONDS.format(longitudeSeconds));
        }
        break;
    }
    return returnArray;
  }

  public final double getLatitude() {
    return coordinate.y;
  }

  public final double getLongitude() {
    return coordinate.x;
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    // super.clone copies fields shallowly, so coordinate is cloned as well, which keeps later
    // changes to one point's position out of the other.
    GeoPoint clone = (GeoPoint) super.clone();
    clone.coordinate = (Coordinate) coordinate.clone();
    return clone;
  }

  @Override
  public final boolean equals(Object other) {
    // The == comparison treats -0.0 and 0.0 as equal and never matches NaN to itself.
    if (!(other instanceof GeoPoint)) return false;
    else
      return ((GeoPoint) other).coordinate.y == coordinate.y && ((GeoPoint) other).coordinate.x == coordinate.x;
  }

  @Override
  public final int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, since equals treats the two as the same value.
    long latBits = Double.doubleToLongBits(coordinate.y + 0.0);
    long lonBits = Double.doubleToLongBits(coordinate.x + 0.0);
    // Each 64-bit pattern is folded to 32 bits by XOR-ing its halves, and then the two are
    // combined as 31 * latitude + longitude.
    return 31 * (int) (latBits ^ (latBits >>> 32)) + (int) (lonBits ^ (lonBits >>> 32));
  }

  public final void setAltitude(double altitude) {
    coordinate.z = altitude;
  }

  /**
   * Only latitude and longitude are copied, so the altitude in z is dropped, and the provider name
   * is "route".
   */
  public final Location toLocation() {
    Location location = new Location("route");
    location.setLatitude(coordinate.y);
    location.setLongitude(coordinate.x);
    return location;
  }
}
