/*
 * Parses inline GPX through GeoFileUtils.parseGpx and checks that trkpt elements placed directly
 * under trk are grouped per track. This holds for two such tracks in a row and for one that
 * follows a track with a trkseg. Point counts and the first latitude show which track received
 * which points.
 */
package gpx.parser;

import static org.junit.Assert.assertEquals;

import app.dravetra.GeoFileUtils;
import app.track.BaseTrack;
import com.google.android.play.core.appupdate.f_2;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GPX reading: tracks whose points are not wrapped in a trkseg each keep their own points. */
@RunWith(RobolectricTestRunner.class)
public class GpxParserTest {

  /**
   * The parse result's field f holds the list of tracks; the second argument is passed as null.
   */
  private static List<?> tracks(String gpx) {
    f_2 data = GeoFileUtils.parseGpx(new ByteArrayInputStream(gpx.getBytes(StandardCharsets.UTF_8)), null);
    return (List<?>) data.f;
  }

  /**
   * Every point shares longitude 10.7 and elevation 100, so the latitude alone tells the points
   * apart, for example 60.90 marks track B's first point.
   */
  private static String trkpt(double lat) {
    return "<trkpt lat=\"" + lat + "\" lon=\"10.7\"><ele>100</ele></trkpt>";
  }

  @Test
  public void eachTrackWithoutSegmentsKeepsItsOwnPoints() {
    List<?> two = tracks("<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
        + "<trk><name>A</name>" + trkpt(59.90) + trkpt(59.91) + "</trk>"
        + "<trk><name>B</name>" + trkpt(60.90) + trkpt(60.91) + trkpt(60.92) + "</trk></gpx>");
    // Two trk elements must give two tracks, with 2 and 3 points, not one track holding all 5.
    assertEquals(2, two.size());
    assertEquals(2, ((BaseTrack) two.get(0)).getPointCount());
    assertEquals(3, ((BaseTrack) two.get(1)).getPointCount());
    // Track B must start at its own first point, 60.90, not carry over one of track A's points,
    // 59.90 or 59.91.
    assertEquals(60.90, ((BaseTrack) two.get(1)).getFirstLocation().getLatitude(), 1e-9);

    // After a track with a segment, a track without one still gets its points.
    List<?> mixed = tracks("<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
        + "<trk><name>A</name><trkseg>" + trkpt(59.90) + trkpt(59.91) + "</trkseg></trk>"
        + "<trk><name>B</name>" + trkpt(60.90) + trkpt(60.91) + "</trk></gpx>");
    // The trkseg track keeps its 2 points, and the following segment-less track gets its own 2
    // rather than none.
    assertEquals(2, ((BaseTrack) mixed.get(0)).getPointCount());
    assertEquals(2, ((BaseTrack) mixed.get(1)).getPointCount());
  }
}
