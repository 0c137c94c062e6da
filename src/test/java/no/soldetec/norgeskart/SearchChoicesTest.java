/*
 * All three tests build the map after StandIns.start() and reach the search screen through
 * SearchTest's search and choose helpers, so a hit is matched by its shown text and an action by
 * its label. The first checks that confirming the waypoint dialog stores exactly one point under
 * the typed name. The second checks that both orders of the two UTM numbers give the same centre.
 * The third checks that sorting by crosshair reorders the hits and that standard sorting restores
 * the original order.
 */
package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.callback2.StandIns;
import app.map.GeoPoint;
import app.storage2.PointDao;
import java.util.ArrayList;
import no.soldetec.ui.activities.AddressSearchActivity;
import app.markers.Poi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "New waypoint here" on a hit opens a new waypoint there; a UTM query with its band letter apart finds its
 * place; the sort, filter and settings menus open.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChoicesTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void newWaypointHereStoresAPointAtTheHit() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    SearchTest.choose(map, "Holmenk", "Holmenkollen", "New waypoint here");

    Dialog waypoint = ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("WaypointDialog")).getDialog();
    ((EditText) waypoint.findViewById(R.id.waypointdialog_name_tv)).setText("Hoppbakken");
    waypoint.findViewById(R.id.waypointdialog_ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The query selects by the typed name, so a count of one shows that the OK click stored a
    // single point. The expected values show that coordinate.y holds the latitude and x the
    // longitude.
    ArrayList<Poi> stored = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE name = ?", new String[] {"Hoppbakken"});
    assertEquals(1, stored.size());
    assertEquals(59.9636, stored.get(0).locationInfo.coordinate.y, 1e-6);
    assertEquals(10.6677, stored.get(0).locationInfo.coordinate.x, 1e-6);
  }

  @Test
  public void utmWithTheBandLetterApartFindsItsPlace() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    SearchTest.choose(map, "32 V 597000 6643000", "59° 54' 47", "Go to the place");
    assertEquals(59.91306, map.mapView.getMapCenterLatLon().getLatitude(), 1e-5);
    assertEquals(10.73463, map.mapView.getMapCenterLatLon().getLongitude(), 1e-5);
    // The seven-digit northing may come first.
    map.mapView.setMapCenter(new GeoPoint(62.0, 9.0), false, false);
    SearchTest.choose(map, "32 V 6643000 597000", "59° 54' 47", "Go to the place");
    assertEquals(59.91306, map.mapView.getMapCenterLatLon().getLatitude(), 1e-5);
  }

  @Test
  public void theMenusOpenAndSortingByTheCrosshairPutsTheNearerHitFirst() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    // Centring close to the hits makes the crosshair order differ from the standard order, which
    // puts Holmenkollen first.
    map.mapView.setMapCenter(new GeoPoint(59.9645, 10.6660), false, false);
    AddressSearchActivity search = SearchTest.search(map, "Holmen");
    search.findViewById(R.id.allResultBtn).performClick();
    Menu menu = search.toolbar.getMenu();
    assertEquals("Holmenkollen", firstHit(search));
    assertTrue(menu.performIdentifierAction(R.id.action_sort, 0));
    assertTrue(menu.performIdentifierAction(R.id.action_sort_crosshair, 0));
    assertEquals("Holmenkollbakken 1", firstHit(search));
    assertTrue(menu.performIdentifierAction(R.id.action_sort_standard, 0));
    assertEquals("Holmenkollen", firstHit(search));

    assertTrue(menu.performIdentifierAction(R.id.action_filter, 0));
    assertTrue(menu.findItem(R.id.action_filter).getSubMenu().size() > 0);
    assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
    assertTrue(menu.findItem(R.id.action_show_estate_search).isVisible());
  }

  /**
   * Renders row 0 through the adapter, as the list itself would, and reads that row's first
   * address line.
   */
  private static String firstHit(AddressSearchActivity search) {
    ListView list = search.getListView();
    return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.firstAddressLine)).getText().toString();
  }
}
