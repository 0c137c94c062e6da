/*
 * Exercises manual check-in from the GarveTor panel's destination list with two GPS fixes at
 * different distances north of one destination. startWithLocation and destinations are shared
 * helpers that other tests import: the first grants fine location before building MapActivity, the
 * second lays the panel's list out so its view holders exist. checkIn opens a row's popup menu and
 * hands its check-in item to the row. The test expects a too-far message first, then a check-in
 * dialog whose button sends the check-in; the result is shown, toasted and stored in the
 * registration record.
 */
package bratevel;

import static no.soldetec.norgeskart.Views.showing;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static app.mapbuttons.MyPositionTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import app.bratevel.CheckInDialog;
import app.callback2.StandIns;
import app.garvetor.GarveTorViewHolder;
import app.markers.Poi;
import app.bratevel.GarveTorPendingCheckInDialog;
import app.storage2.RegistrationsDao;
import no.soldetec.data.model.metadata.Record;
import org.robolectric.shadows.ShadowToast;
import app.storage2.PointDao;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Manual check-in at a destination from the GarveTor panel's list, with a GPS fix near enough or too far. */
@RunWith(RobolectricTestRunner.class)
public class GarveTorCheckInTest extends GarveTorTest {

  @Test
  public void aCheckInNearTheDestinationIsSentAndStored() throws Exception {
    ActivityController<MapActivity> mapScreen = startWithLocation();
    MapActivity map = mapScreen.get();
    RecyclerView list = destinations(activateAndLogIn(mapScreen));
    GarveTorViewHolder row = (GarveTorViewHolder) list.findViewHolderForAdapterPosition(1);
    // Skips rows that show the inactive warning, starting at position 1 because position 0 is not
    // a destination row.
    for (int i = 2; row.view.inactiveWarningView.getVisibility() == View.VISIBLE; i++) {
      row = (GarveTorViewHolder) list.findViewHolderForAdapterPosition(i); // one destination is out of season
    }
    Poi poi = PointDao.getInstance().findById(row.item.shapeId);
    // Coordinate y is the latitude and x the longitude, as the north offsets added to y show.
    double lat = poi.locationInfo.coordinate.y;
    double lon = poi.locationInfo.coordinate.x;

    // At about 111 km per degree of latitude, 0.0015 degrees gives the 167 m, which the check-in
    // must refuse.
    fix(lat + 0.0015, lon); // about 167 m north
    checkIn(row);
    // The too-far text must appear somewhere in the latest dialog's view tree.
    assertNotNull(showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), map.getString(R.string.too_far_from_detsination_to_check_in)));
    // Dismissed so that it does not stay open over the next attempt.
    ShadowDialog.getLatestDialog().dismiss();

    // 0.0003 degrees, about 33 m, must be inside the check-in range while 167 m was outside it, so
    // the range lies between the two.
    fix(lat + 0.0003, lon); // about 33 m north
    checkIn(row);
    CheckInDialog dialog = (CheckInDialog) map.getSupportFragmentManager().findFragmentByTag("GarvetorCheckInDialog");
    assertNotNull(dialog);
    // getGlobalVisibleRect returns false when no part of the button is on screen, so this checks
    // that the dialog's layout leaves the button reachable.
    assertTrue("the check-in button is in sight", dialog.getView().findViewById(R.id.checkInButton).getGlobalVisibleRect(new android.graphics.Rect()));
    dialog.getView().findViewById(R.id.checkInButton).performClick();
    idle();
    // The pending dialog is fetched after idle has let the check-in click add it.
    GarveTorPendingCheckInDialog pending = (GarveTorPendingCheckInDialog) map.getSupportFragmentManager().findFragmentByTag("GarvetorPendingCheckInDialog");
    // Polls up to 1000 rounds, about 10 s of sleep, until any toast appears, which marks the end
    // of the check-in exchange.
    for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(map.getString(R.string.garvetor_pending_checkin_succeeded_description), pending.descriptionTextView.getText().toString());
    assertEquals(map.getString(R.string.garvetor_checkin_ok_title), ShadowToast.getTextOfLatestToast());
    // The row's rowId keys the registration record, whose registeredVisited flag must now be true.
    Record stored = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findById(row.item.rowId);
    assertEquals(Boolean.TRUE, stored.getBoolean("registeredVisited"));
  }

  private static void checkIn(GarveTorViewHolder row) {
    // The popup is only used to find the menu item; the row handles the item itself through
    // onMenuItemClick.
    row.menuButton.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    row.onMenuItemClick(menu.getMenu().findItem(R.id.action_check_in));
    idle();
  }

  /** The map started with the stand-ins and the location permission given. */
  public static ActivityController<MapActivity> startWithLocation() throws Exception {
    StandIns.start();
    // The permission is granted before setup() so that it is already held while the activity is
    // created and resumed.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    return Robolectric.buildActivity(MapActivity.class).setup();
  }

  /** The panel's destination list, laid out on a phone-sized screen so its rows exist. */
  static RecyclerView destinations(GarveTorTabFragment panel) {
    RecyclerView list = panel.tabStateHelper.getView().findViewById(R.id.listView);
    // Exactly 1080 by 1920 pixels: without a measure and layout pass RecyclerView creates no view
    // holders, and findViewHolderForAdapterPosition returns null.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
    return list;
  }
}
