package bratevel;

import static app.mapbuttons.MyPositionTest.fix;
import static bratevel.GarveTorCheckInTest.destinations;
import static bratevel.GarveTorCheckInTest.startWithLocation;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import androidx.recyclerview.widget.RecyclerView;
import app.garvetor.GarveTorViewHolder;
import app.markers.Poi;
import app.storage.GarveTorVisitedDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import java.util.Calendar;
import no.soldetec.norgeskart.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Automatic check-in. A logged-in member's GPS fixes reach the map's location observer; near a destination it
 * is marked visited and the check-in dialog opens, but only where feature 3 is supported: free in 2022-2024, in
 * other years only with a subscription, which the stand-in's billing does not report.
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorAutoCheckInTest extends GarveTorTest {

  @Test
  public void walkingToADestinationChecksInOnlyWhereTheFeatureIsFree() throws Exception {
    ActivityController<MapActivity> mapScreen = startWithLocation();
    MapActivity map = mapScreen.get();
    RecyclerView list = destinations(activateAndLogIn(mapScreen));
    GarveTorViewHolder row = (GarveTorViewHolder) list.findViewHolderForAdapterPosition(1);
    Poi poi = PointDao.getInstance().findById(row.item.shapeId);
    String destId = RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").findByShapeId(poi.id).getString("id");

    fix(poi.locationInfo.coordinate.y + 0.0002, poi.locationInfo.coordinate.x); // about 22 m north

    int year = Calendar.getInstance().get(Calendar.YEAR);
    boolean free = year >= 2022 && year <= 2024;
    long visits = DatabaseUtils.queryNumEntries(GarveTorVisitedDao.getInstance().database, "tellturvisited", "dest_id = ?", new String[] {destId});
    assertEquals("destination marked visited in " + year, free, visits > 0);
    assertEquals("check-in dialog open in " + year, free, map.getSupportFragmentManager().findFragmentByTag("GarvetorCheckInDialog") != null);
  }
}
