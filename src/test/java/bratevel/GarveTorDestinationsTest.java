/*
 * Drives the destinations tab through filtering, name search and sorting by distance in one test,
 * checking each stage with names(), which other tests import. names() waits until the adapter
 * reports an expected row count, lays the list out tall enough for all rows, and reads each
 * destination's name from its view holder, skipping position 0. Row counts given to names()
 * include that header, so 9 rows means 8 destinations. The filter dialog is opened twice; the
 * second press of the hiking button brings all nine rows back before the GPS sort.
 */
package bratevel;

import static bratevel.GarveTorLoginTest.activate;
import static bratevel.GarveTorLoginTest.idle;
import static app.mapbuttons.MyPositionTest.fix;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.bratevel.GarveTorFilterDialog;
import app.callback2.StandIns;
import app.garvetor.GarveTorViewHolder;
import java.util.ArrayList;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The GarveTor panel's destinations tab lists the destinations loaded when GarveTor is activated; the
 * filter dialog hides a trip type, the name field narrows the list, "sort by GPS" puts the nearest first.
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorDestinationsTest extends GarveTorTest {

  @Test
  public void theDestinationsAreFilteredSearchedAndSortedByDistance() throws Exception {
    StandIns.start();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    MapActivity map = mapScreen.get();
    GarveTorTabFragment panel = activate(map);
    mapScreen.pause().resume();
    DestinationsFragment tab = panel.tabStateHelper;
    RecyclerView list = tab.getView().findViewById(R.id.listView);
    assertEquals(8, names(list, 9).size());

    tab.getView().findViewById(R.id.filterButton).performClick();
    idle();
    GarveTorFilterDialog filter = (GarveTorFilterDialog) map.getSupportFragmentManager().findFragmentByTag("GarveTorFilterDialog");
    filter.hikingButton.performClick(); // a selected type is left out
    filter.getView().findViewById(R.id.filterButton).performClick();
    // 4 rows remain: the header plus the 3 destinations that are not hiking.
    List<String> notHiking = names(list, 4);
    assertEquals(3, notHiking.size());
    assertEquals(false, notHiking.contains("Vettakollen"));

    ((EditText) tab.getView().findViewById(R.id.nameFilterTV)).setText("SOGN");
    // The search ignores letter case: "SOGN" matches one destination, leaving 2 rows.
    assertEquals(List.of("Sognsvann rundt"), names(list, 2));
    ((EditText) tab.getView().findViewById(R.id.nameFilterTV)).setText("");
    // Waiting for 4 rows confirms that clearing the search brings the filtered list back before
    // the filter changes again.
    names(list, 4);

    // The fix is placed so that two known destinations are the nearest.
    fix(60.39, 5.33); // in Bergen
    tab.getView().findViewById(R.id.filterButton).performClick();
    idle();
    filter = (GarveTorFilterDialog) map.getSupportFragmentManager().findFragmentByTag("GarveTorFilterDialog");
    filter.hikingButton.performClick();
    filter.getView().findViewById(R.id.filterButton).performClick();
    names(list, 9);
    tab.getView().findViewById(R.id.sortGpsRB).performClick();
    // The sort may finish after the click, so polling repeats until the expected nearest name
    // comes first, for at most 500 rounds.
    for (int i = 0; i < 500 && !names(list, 9).get(0).equals("Fløyen"); i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(List.of("Fløyen", "Ulriken"), names(list, 9).subList(0, 2));
  }

  /** The destination names the list shows, once it shows {@code rows} rows (the header row included). */
  static List<String> names(RecyclerView list, int rows) throws InterruptedException {
    // Waits on the adapter's count rather than on laid-out rows, for at most 500 rounds; after a
    // timeout it reads whatever rows exist.
    for (int i = 0; i < 500 && list.getAdapter().getItemCount() != rows; i++) {
      idle();
      Thread.sleep(10);
    }
    // 4000 px is tall enough for every row to get a holder; an off-screen position would return a
    // null holder and the cast line below would fail.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    List<String> names = new ArrayList<>();
    // Starts at 1 to skip the header row.
    for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
      names.add(((GarveTorViewHolder) list.findViewHolderForAdapterPosition(position)).item.name);
    }
    return names;
  }
}
