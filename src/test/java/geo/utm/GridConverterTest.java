package geo.utm;

import static org.junit.Assert.assertEquals;

import app.map.GeoPoint;
import org.junit.Test;

/** Location details in UTM, as the waypoint dialog asks for them (ellipsoid 23, WGS84). */
public class GridConverterTest {

  @Test
  public void aPointOnZone32sCentralMeridianLiesOnTheFalseEasting() {
    // 60° N, 9° E: easting is the false easting; northing is k0 = 0.9996 times WGS84's meridian arc
    // from the equator to 60° (6 654 072.82 m).
    UtmCoordinate utm = GridConverter.toUtm(23, new GeoPoint(60.0, 9.0), null);
    assertEquals(32, utm.zone);
    assertEquals('V', utm.latBand);
    assertEquals(500000.0, utm.easting, 0.5);
    assertEquals(6651411.2, utm.northing, 0.5);

    // The same point forced into zone 33 (central meridian 15° E) lies west of its false easting.
    UtmCoordinate zone33 = GridConverter.toUtm(23, new GeoPoint(60.0, 9.0), 33);
    assertEquals(33, zone33.zone);
    assertEquals(true, zone33.easting < 500000.0);
  }
}
