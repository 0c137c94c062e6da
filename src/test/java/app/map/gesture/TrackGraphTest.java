/*
 * Imports the four-point "Hill walk" GPX through ImportGpxTest.imported and waits until the
 * TrackManager reports that it is ready. It then centres the map on the line, taps the middle of
 * the view to select it, and opens the statistics screen from the selection card's menu. The three
 * pager pages (summary, altitude and speed) are found by their FragmentPagerAdapter tags, and
 * their figures are checked against values worked out from the track. TrackFilesTest writes the
 * same GPX constant to storage.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.drawnOnce;
import static app.map.gesture.MapSelectionTest.settled;
import static app.map.gesture.MapSelectionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import app.map.GeoPoint;
import app.track.ImportGpxTest;
import app.track.TrackManager;
import app.track2.TrackAltitudeFragment;
import app.track2.TrackSpeedFragment;
import app.track2.TrackSummaryFragment;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.activities.TrackGraphActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A track's menu on the map opens its statistics: the summary page and the speed graph. */
@RunWith(RobolectricTestRunner.class)
public class TrackGraphTest {

  /** 4 points 0.005° (556 m) apart northwards, 5 minutes apart, climbing 100 → 140 m then down to 130 m. */
  static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
      + " <trk><name>Hill walk</name><trkseg>\n"
      + "  <trkpt lat=\"61.000\" lon=\"10.0\"><ele>100</ele><time>2024-02-04T10:00:00Z</time></trkpt>\n"
      + "  <trkpt lat=\"61.005\" lon=\"10.0\"><ele>120</ele><time>2024-02-04T10:05:00Z</time></trkpt>\n"
      + "  <trkpt lat=\"61.010\" lon=\"10.0\"><ele>140</ele><time>2024-02-04T10:10:00Z</time></trkpt>\n"
      + "  <trkpt lat=\"61.015\" lon=\"10.0\"><ele>130</ele><time>2024-02-04T10:15:00Z</time></trkpt>\n"
      + " </trkseg></trk>\n"
      + "</gpx>\n";

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aTracksMenuShowsItsSummaryAndSpeedGraph() throws Exception {
    // The track is imported under the file name "hill.gpx".
    MapActivity map = ImportGpxTest.imported("hill.gpx", GPX);
    // Waits up to 10 s for the manager's ready flag before the line is tapped. Sleeping before
    // each idle gives background loading time to progress.
    for (long end = System.currentTimeMillis() + 10000; !TrackManager.getInstance().ready && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      idle();
    }

    // A tap on the track's line selects it; its menu opens the statistics.
    map.mapView.setMapCenter(new GeoPoint(61.0075, 10.0), false, false);
    // A frame is drawn before the tap, so the line is on screen at the tapped point.
    drawnOnce(map);
    tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f);
    // settled waits for the selection card to reach VISIBLE and returns the visibility it ended
    // with.
    assertEquals(View.VISIBLE, settled(map.selectionView, View.VISIBLE));
    map.selectionView.findViewById(R.id.menuButton).performClick();
    map.selectionView.actionMenu.elevationProfileButton.performClick();
    TrackGraphActivity graph = Robolectric.buildActivity(TrackGraphActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    TrackSummaryFragment summary = (TrackSummaryFragment) page(graph, 0);
    // The summary fills its fields after it is created, so this loop waits for the point count to
    // appear.
    for (long end = System.currentTimeMillis() + 10000; summary.numberOfPointsView.getText().length() == 0 && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      idle();
    }

    assertEquals("4", summary.numberOfPointsView.getText().toString());
    // Three steps of 0.005° latitude, about 556 m each, give about 1.67 km in total.
    assertEquals("1.67", summary.distanceView.getText().toString());
    // The first point is at 10:00:00 and the last at 10:15:00.
    assertEquals("00:15:00", summary.durationView.getText().toString());
    // 1.67 km covered in a quarter hour is about 6.7 km/h. The summary shows one decimal, and the
    // speed page below shows two.
    assertEquals("6.7", summary.averageSpeedView.getText().toString());
    // The start and end altitudes are the first and last <ele> values, 100 and 130, shown with one
    // decimal.
    assertEquals("100.0", summary.startAltitudeView.getText().toString());
    assertEquals("130.0", summary.endAltitudeView.getText().toString());
    TableLayout laps = summary.lapsTable;
    assertEquals(1, laps.getChildCount());
    assertEquals("0 - 1 km", ((TextView) ((ViewGroup) laps.getChildAt(0)).getChildAt(0)).getText().toString());

    // The altitude page: highest 140 m, its graph has the four points.
    graph.viewPager.setCurrentItem(1);
    idle();
    TrackAltitudeFragment altitude = (TrackAltitudeFragment) page(graph, 1);
    // 140 m is the third point's elevation, the highest of the four.
    assertEquals("140.00", altitude.maxAltitudeText.getText().toString());
    // The chart has one entry per track point.
    assertEquals(4, altitude.lineChart.getData().getEntryCount());

    // The speed page: 6.69 km/h all along, drawn against the distance.
    graph.viewPager.setCurrentItem(2);
    idle();
    TrackSpeedFragment speed = (TrackSpeedFragment) page(graph, 2);
    assertEquals("6.69", speed.averageSpeedView.getText().toString());
    assertEquals(4, speed.lineChart.getData().getEntryCount());
  }

  /**
   * Looks the page up by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
   * id>:<position>". It returns null until the pager has created that page.
   */
  private static Object page(TrackGraphActivity graph, int position) {
    return graph.getSupportFragmentManager().findFragmentByTag("android:switcher:" + graph.viewPager.getId() + ":" + position);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
