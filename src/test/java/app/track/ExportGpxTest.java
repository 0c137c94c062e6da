package app.track;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.norgeskart.Views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.dravetra.GeoFileUtils;
import app.markers.Poi;
import com.google.android.play.core.appupdate.f_2;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import no.soldetec.ui.fragments.MyDataFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Export tracks and POIs to GPX from My data, and offer the file for sharing. */
@RunWith(RobolectricTestRunner.class)
public class ExportGpxTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void sharesTheStoredTrackAndWaypointAsGpx() throws Exception {
    // The track and the waypoint are stored by opening a GPX file with the app (ImportGpxTest).
    MapActivity map = ImportGpxTest.imported("trip.gpx", ImportGpxTest.GPX);

    assertTrue(click(map.findViewById(R.id.drawer), "My data"));
    idle();
    MyDataFragment myData = (MyDataFragment) map.getSupportFragmentManager().findFragmentByTag("MyDataFragment");

    // What the receiving app reads from the share sheet is the stored track and waypoint again.
    f_2 tracks = GeoFileUtils.parseGpx(shared(map, myData, "Tracks (1)"), null);
    BaseTrack track = (BaseTrack) ((List<?>) tracks.f).get(0);
    assertEquals("Ski trip", track.name);
    assertEquals("Sunday", track.description);
    assertEquals(3, track.getPointCount());
    assertEquals(59.90, track.getFirstLocation().getLatitude(), 1e-9);
    assertEquals(Instant.parse("2024-02-04T10:00:00Z").toEpochMilli(), track.segments.get(0).points.get(0).timestamp);

    f_2 pois = GeoFileUtils.parseGpx(shared(map, myData, "Points of interest (1)"), null);
    Poi cabin = (Poi) ((List<?>) pois.h).get(0);
    assertEquals("Cabin", cabin.name);
    assertEquals("By the lake", cabin.notes);
    assertEquals(10.75, cabin.locationInfo.getLongitude(), 1e-9);

    // The map's reload of the imported track ends before the next test's application starts.
    for (long end = System.currentTimeMillis() + 10000; !TrackManager.getInstance().ready && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      idle();
    }
  }

  /** Opens the category from My data, picks "Share file", then "Share" on the file dialog; gives the shared stream. */
  private static InputStream shared(MapActivity map, MyDataFragment myData, String row) throws Exception {
    // The rows show their counts once My data's counting task is done.
    View title = null;
    for (long end = System.currentTimeMillis() + 10000; title == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      idle();
      for (int i = 0; i < myData.listView.getAdapter().getCount() && title == null; i++) {
        title = Views.showing(myData.listView.getAdapter().getView(i, null, myData.listView), row);
      }
    }
    assertNotNull(row, title);
    assertTrue(title.performClick());
    idle();
    MyDataCategoryFragment category = null;
    for (Fragment f : map.getSupportFragmentManager().getFragments()) {
      if (f instanceof MyDataCategoryFragment) {
        category = (MyDataCategoryFragment) f;
      }
    }
    assertNotNull(row, category);
    assertTrue(category.toolbar.getMenu().performIdentifierAction(R.id.action_share_file, 0));
    // The file is written on the export task's thread.
    for (long end = System.currentTimeMillis() + 10000; offer(map) == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      idle();
    }
    assertNotNull(offer(map));
    File file = new File(offer(map).requireArguments().getString("file"));
    offer(map).getDialog().findViewById(R.id.shareButton).performClick();
    idle();
    Intent chooser = shadowOf(map).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(FileProvider.getUriForFile(map, map.getPackageName() + ".provider", file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    return new FileInputStream(file);
  }

  private static DialogFragment offer(MapActivity map) {
    return (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("ShareGpxFileDialog");
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Clicks the row of a list that shows the text. */
  static boolean click(View v, String text) {
    if (v instanceof ListView) {
      ListView list = (ListView) v;
      for (int i = 0; i < list.getChildCount(); i++) {
        if (Views.showing(list.getChildAt(i), text) != null) {
          int position = list.getFirstVisiblePosition() + i;
          return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
        }
      }
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (click(((ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
