/*
 * Imports a GPX file the way another app would open it. The text is written to the cache
 * directory, and an ACTION_VIEW intent with the GPX MIME type is resolved against the manifest and
 * used to start MapActivity. The map shows an import dialog with the counts. After OK, the test
 * reads the stored track and point through TrackDao and PointDao, then waits until TrackManager
 * has reloaded the map's track list. imported repeats these steps without the checks, for use by
 * other tests.
 */
package app.track;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.TrackDao;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Import a GPX file opened with the app: the map asks, then stores its track and waypoint. */
@RunWith(RobolectricTestRunner.class)
public class ImportGpxTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  /**
   * One waypoint and one track of three points, which the dialog counts as "Points of interest: 1"
   * and "Tracks: 1".
   */
  static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
      + " <wpt lat=\"59.95\" lon=\"10.75\"><ele>120</ele><name>Cabin</name><desc>By the lake</desc></wpt>\n"
      + " <trk><name>Ski trip</name><desc>Sunday</desc><trkseg>\n"
      + "  <trkpt lat=\"59.90\" lon=\"10.70\"><ele>100</ele><time>2024-02-04T10:00:00Z</time></trkpt>\n"
      + "  <trkpt lat=\"59.91\" lon=\"10.71\"><ele>110</ele><time>2024-02-04T10:05:00Z</time></trkpt>\n"
      + "  <trkpt lat=\"59.92\" lon=\"10.72\"><ele>120</ele><time>2024-02-04T10:10:00Z</time></trkpt>\n"
      + " </trkseg></trk>\n"
      + "</gpx>\n";

  @Test
  public void opensTheFileAsksAndStoresItsTrackAndWaypoint() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File file = new File(app.getCacheDir(), "trip.gpx");
    Files.write(file.toPath(), GPX.getBytes(StandardCharsets.UTF_8));
    Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/gpx+xml");
    List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(open, 0);
    // This holds only if the manifest declares MapActivity as the first activity that handles
    // viewing this MIME type.
    assertEquals(MapActivity.class.getName(), handlers.get(0).activityInfo.name);

    // Naming the resolved class makes the intent explicit, so Robolectric builds MapActivity with
    // the file's URI as its data.
    MapActivity map = Robolectric.buildActivity(MapActivity.class, open.setClassName(app, handlers.get(0).activityInfo.name)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment ask = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("ImportGpxFileDialog");
    assertNotNull(ask);
    View dialog = ask.getDialog().getWindow().getDecorView();
    assertEquals("Points of interest: 1\nTracks: 1", ((TextView) dialog.findViewById(R.id.contentTV)).getText().toString());
    dialog.findViewById(R.id.okButton).performClick();
    // Idling the looper runs the work posted by the OK click before the database is read.
    shadowOf(Looper.getMainLooper()).idle();

    List<BaseTrack> tracks = TrackDao.getInstance().getTracksForTable(true, "track_form", null);
    assertEquals(1, tracks.size());
    assertEquals(3, tracks.get(0).getPointCount());
    List<Poi> pois = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE datatable=?", new String[] {"poi_form"});
    assertEquals(1, pois.size());
    assertEquals("Cabin", pois.get(0).name);

    // The map's track list is reloaded with it.
    TrackManager shown = TrackManager.getInstance();
    // Polls for up to ten seconds of wall time; if ready never turns true, the id check below
    // fails or throws.
    for (long end = System.currentTimeMillis() + 10000; !shown.ready && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(tracks.get(0).trackId, ((BaseTrack) ((List<?>) shown.tracksByForm.get("track_form")).get(0)).trackId);
  }

  /** Opens the GPX text as a file with the app (its map screen) and takes the import it offers. */
  public static MapActivity imported(String name, String gpx) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File file = new File(app.getCacheDir(), name);
    Files.write(file.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
    // setClass targets MapActivity directly instead of resolving the intent, so this helper does
    // not depend on the manifest lookup.
    Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/gpx+xml").setClass(app, MapActivity.class);
    MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
    // Idling lets the map show its import dialog; if no fragment has that tag, the next line
    // throws a NullPointerException.
    shadowOf(Looper.getMainLooper()).idle();
    ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("ImportGpxFileDialog")).getDialog().findViewById(R.id.okButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return map;
  }
}
