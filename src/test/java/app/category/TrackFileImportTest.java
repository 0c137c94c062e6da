/*
 * Opens the track category in My data, asks its toolbar to load a file and answers the document
 * picker with a GPX text holding two tracks. It then checks the toast, the progress dialog, the
 * two stored rows and the count shown in the list. MyDataTest's helpers give the map activity and
 * the settle step. PickedFile turns the GPX text into the Uri handed back as the picked document.
 * The import's result shows up only after repeated settling, so the test loops on settle() until
 * both the toast and TrackManager's ready flag are seen.
 */
package app.category;

import static app.category.MyDataTest.map;
import static app.category.MyDataTest.myData;
import static app.category.MyDataTest.row;
import static app.category.MyDataTest.settle;
import static app.category.MyDataTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.storage2.TrackDao;
import app.track.BaseTrack;
import app.track.TrackManager;
import java.util.List;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.fragments.MyDataCategoryFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A form's "Import from file" in My data picks a file and stores its tracks in the form. */
@RunWith(RobolectricTestRunner.class)
public class TrackFileImportTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  /**
   * The first trk has a name plus elevations and times. The second has neither name nor extras, so
   * the importer must name it; the test expects the file name and its index, "tur.gpx 2".
   */
  static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
      + " <trk><name>Ski trip</name><trkseg>\n"
      + "  <trkpt lat=\"59.90\" lon=\"10.70\"><ele>100</ele><time>2024-02-04T10:00:00Z</time></trkpt>\n"
      + "  <trkpt lat=\"59.91\" lon=\"10.71\"><ele>110</ele><time>2024-02-04T10:05:00Z</time></trkpt>\n"
      + " </trkseg></trk>\n"
      + " <trk><trkseg>\n"
      + "  <trkpt lat=\"60.00\" lon=\"11.00\"></trkpt>\n"
      + "  <trkpt lat=\"60.01\" lon=\"11.01\"></trkpt>\n"
      + " </trkseg></trk>\n"
      + "</gpx>\n";

  @Test
  public void importFromFileStoresTheTracksAndCountsThem() throws Exception {
    row(myData().listView, "Tracks (0)").findViewById(R.id.titleTV).performClick();
    MyDataCategoryFragment categories = top(MyDataCategoryFragment.class);
    settle();
    categories.toolbar.getMenu().performIdentifierAction(R.id.action_load_file, 0);
    // The picker's intent is answered through receiveResult below, and the Uri set as data there
    // is what the import reads.
    ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
    shadowOf(map).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PickedFile.of("tur.gpx", GPX)));
    // The expected toast is the localized count label, a space and the count, here "2" for two
    // tracks.
    String done = map.getString(R.string.numberOfImportedTracks) + " 2";
    TrackManager shown = TrackManager.getInstance();
    // Up to 300 rounds of settle(). The loop ends early once the toast shows the count and
    // TrackManager reports ready, so the assertions below read a finished import.
    for (int i = 0; i < 300 && !(done.equals(ShadowToast.getTextOfLatestToast()) && shown.ready); i++) {
      settle();
    }
    assertEquals(done, ShadowToast.getTextOfLatestToast());
    settle();
    // A dialog still showing the "reading file" text would be the progress dialog left open. Other
    // shown dialogs pass.
    for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
      View reading = no.soldetec.norgeskart.Views.showing(dialog.getWindow().getDecorView(), map.getString(R.string.reading_file));
      org.junit.Assert.assertFalse("the progress dialog closes", dialog.isShowing() && reading != null);
    }

    List<BaseTrack> tracks = TrackDao.getInstance().getTracksForTable(true, "track_form", null);
    // Compared as sets, so the order in which the two tracks come back does not matter.
    assertEquals(java.util.Set.of("Ski trip", "tur.gpx 2"), java.util.Set.of(tracks.get(0).name, tracks.get(1).name));
    // The category list now counts both imported tracks in its "Uncategorized" row.
    assertNotNull(row(top(MyDataCategoryFragment.class).listView, "Uncategorized (2)"));
    assertEquals(2, ((List<?>) shown.tracksByForm.get("track_form")).size());
  }
}
