/*
 * Two tests drive the map menu's track files screen. Each writes a GPX or KML file under external
 * storage's Norgeskart/tracks folder, builds the tabbed TracksActivity from the intent the map
 * started for a result, and builds the chosen tab's TrackListActivity from that tab's content
 * intent. The choose helper picks an action from a row's menu. For the map actions, the list is
 * destroyed and its result code is fed back to the map with receiveResult, after which the map
 * loads the file and moves to it. Loops with a 10 s limit wait for work that completes only after
 * repeated idling.
 */
package app.map.gesture;

import static app.map.gesture.MapSelectionTest.drawnOnce;
import static no.soldetec.norgeskart.Views.find;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import app.track.Segment;
import app.track2.TrackSummaryFragment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.activities.TrackGraphActivity;
import no.soldetec.ui.activities.TrackListActivity;
import no.soldetec.ui.activities.TracksActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The map menu's file list shows the GPX files on storage; one opens as a graph, and one is shown on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackFilesTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void listsTheGpxFilesAndShowsOneOnTheMap() throws Exception {
    // The GPX tab is expected to list this folder, so the path must match it exactly.
    File folder = new File(Environment.getExternalStorageDirectory(), "Norgeskart/tracks/gpx");
    folder.mkdirs();
    // The file reuses TrackGraphTest's four-point "Hill walk" track, so the figures checked below
    // follow from it: 4 points, with the last point at latitude 61.015.
    Files.write(new File(folder, "hill.gpx").toPath(), TrackGraphTest.GPX.getBytes(StandardCharsets.UTF_8));
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();

    map.actionToolbar.getMenu().performIdentifierAction(R.id.track_files_menu, 0);
    // The screen is started for a result. opened.intent is kept because receiveResult later
    // matches the result to the request by this intent.
    ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
    TracksActivity tabs = Robolectric.buildActivity(TracksActivity.class, opened.intent).setup().get();
    // The stand-in tab host starts no embedded screen: the GPX tab's screen is started here from its intent.
    ShadowTabHost.ShadowTabSpec shown = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
    // The first tab, the one shown by default, has to be the GPX tab.
    assertEquals("GPX", shown.getIndicatorLabel());
    ActivityController<TrackListActivity> list = Robolectric.buildActivity(TrackListActivity.class, shown.getContentAsIntent()).setup();
    TrackListActivity gpx = list.get();
    ListView rows = gpx.getListView();
    // Polls until the adapter has at least one row, since the list fills after setup. One more
    // idle follows so that row 0's views are in place for the checks.
    for (long end = System.currentTimeMillis() + 10000; rows.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
    }
    idle();
    assertNotNull(showing(rows.getChildAt(0), "hill.gpx"));
    // "Hill walk" is the <trk><name> inside the file.
    assertNotNull(showing(rows.getChildAt(0), "Hill walk")); // the track's name under the file's

    // Its menu's "Show graph" opens the statistics of the file.
    choose(rows, "Show graph");
    TrackGraphActivity graph = Robolectric.buildActivity(TrackGraphActivity.class, shadowOf(gpx).getNextStartedActivity()).setup().get();
    // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its pages.
    // Position 0 is the summary page.
    TrackSummaryFragment summary = (TrackSummaryFragment) graph.getSupportFragmentManager().findFragmentByTag("android:switcher:" + graph.viewPager.getId() + ":0");
    // Waits until the summary has filled in its point count, which is blank until then.
    for (long end = System.currentTimeMillis() + 10000; summary.numberOfPointsView.getText().length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
    }
    // The file holds 4 trkpt elements.
    assertEquals("4", summary.numberOfPointsView.getText().toString());

    // "Show on map and zoom to it": the list closes, the map loads the file and moves to it.
    choose(rows, "Show on map and zoom to it");
    // The list is taken through pause, stop and destroy as if it had finished. Its result code is
    // then handed to the map with the original request intent and no data intent.
    list.pause().stop().destroy();
    shadowOf(map).receiveResult(opened.intent, shadowOf(gpx).getResultCode(), null);
    // Polls until the map has loaded the file's tracks, then idles for 2 s of looper time so that
    // delayed posts, such as the map's move to the track, also run.
    for (long end = System.currentTimeMillis() + 10000; map.fileTracks.tracks == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("Hill walk", map.fileTracks.tracks.get(0).name);
    // The expected centre is the latitude of the fourth and last point in the GPX, within 1e-4.
    assertEquals(61.015, map.mapView.getMapCenterLatLon().getLatitude(), 1e-4);
    // The next frame draws its line.
    drawnOnce(map);
    Segment line = (Segment) map.fileTracks.tracks.get(0).segments.get(0);
    assertFalse(line.path == null || line.path.isEmpty());
  }

  @Test
  public void theKmlTabListsKmlFilesAndShowsOneOnTheMap() throws Exception {
    File folder = new File(Environment.getExternalStorageDirectory(), "Norgeskart/tracks/kml");
    folder.mkdirs();
    Files.write(new File(folder, "sykkel.kml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Sykkeltur</name>\n"
        + " <Placemark><name>Sykkeltur</name><LineString><coordinates>10.0,60.0,100 10.0,60.01,110 10.0,60.02,120</coordinates></LineString></Placemark>\n"
        + "</Document></kml>\n").getBytes(StandardCharsets.UTF_8));
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    map.actionToolbar.getMenu().performIdentifierAction(R.id.track_files_menu, 0);
    ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
    TracksActivity tabs = Robolectric.buildActivity(TracksActivity.class, opened.intent).setup().get();
    // Tab index 1 is the KML tab, as the label check below confirms.
    tabs.getTabHost().setCurrentTab(1);
    ShadowTabHost.ShadowTabSpec shown = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
    assertEquals("KML", shown.getIndicatorLabel());
    ActivityController<TrackListActivity> list = Robolectric.buildActivity(TrackListActivity.class, shown.getContentAsIntent()).setup();
    ListView rows = list.get().getListView();
    for (long end = System.currentTimeMillis() + 10000; rows.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
    }
    idle();
    assertNotNull(showing(rows.getChildAt(0), "sykkel.kml"));
    // "Sykkeltur" is both the document's name and the placemark's name in the file.
    assertNotNull(showing(rows.getChildAt(0), "Sykkeltur"));

    // "Navigate along the track": the map loads the file and centres on its start.
    choose(rows, "Navigate along the track");
    list.pause().stop().destroy();
    shadowOf(map).receiveResult(opened.intent, shadowOf(list.get()).getResultCode(), null);
    for (long end = System.currentTimeMillis() + 10000; map.fileTracks.tracks == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
      idle();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // The LineString has three lon,lat,ele tuples, so the track has 3 points.
    assertEquals(3, map.fileTracks.tracks.get(0).getPointCount());
    // KML puts longitude first, so the first tuple "10.0,60.0,100" gives the start latitude of
    // 60.0 that the map centres on.
    assertEquals(60.0, map.mapView.getMapCenterLatLon().getLatitude(), 1e-4);
  }

  /** Taps the first row of the list, then the item of the menu it opens. */
  private static void choose(ListView rows, String item) {
    rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
    idle();
    // The row's menu is the ListView in the most recently shown dialog.
    ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    for (int i = 0; i < menu.getChildCount(); i++) {
      if (showing(menu.getChildAt(i), item) != null) {
        menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
      }
    }
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
