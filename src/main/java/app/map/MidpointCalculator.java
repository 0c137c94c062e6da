/*
 * Averages the latitudes and longitudes of two fixed GeoPoints and caches the result on first
 * request.
 */
package app.map;

import java.io.Serializable;

public final class MidpointCalculator implements Serializable {
  public final GeoPoint start;
  public final GeoPoint end;
  public GeoPoint cachedMidpoint = null;

  public MidpointCalculator(GeoPoint start, GeoPoint end) {
    this.start = start;
    this.end = end;
  }

  public final GeoPoint midpoint() {
    if (cachedMidpoint == null) {
      double latitude = (start.getLatitude() + end.getLatitude()) / 2.0;
      double longitude = (start.getLongitude() + end.getLongitude()) / 2.0;
      // Latitude goes in first, the same order midpoint's callers read back. For example, (60, 10)
      // and (58, 12) give (59, 11).
      cachedMidpoint = new GeoPoint(latitude, longitude);
    }
    return cachedMidpoint;
  }
}
