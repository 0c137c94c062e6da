/*
 * Starts the map from an intent that carries Firebase Dynamic Link data and then works the
 * TripsFragment it opens. The test waits for the about view, loads the trips from the servers
 * StandIns starts, and filters them by type through FilterDialog and by name through the name
 * field. titles() polls until the adapter has the expected row count. It then lays the
 * RecyclerView out at a fixed size so each row has a view holder to read. After the test, both the
 * tile work and the GarveTor login work are settled.
 */
package app.brivimex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import app.bratevel.FilterDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.callback2.StandIns;
import app.garvetor.BriviMexViewHolder;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import java.util.ArrayList;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The BriviMex trips open from their Dynamic Link; on first use the about view's load fetches the trips
 * from the stand-in, and the list is filtered by type (the filter dialog) and by name.
 */
@RunWith(RobolectricTestRunner.class)
public class BriviMexTripsTest {

  @After
  public void settleTiles() throws Exception {
    TileWork.settle();
    bratevel.GarveTorLoginTest.settle();
  }

  @Test
  public void theTripsLoadOnFirstUseAndAreFilteredByTypeAndName() throws Exception {
    StandIns.start();
    // The link data is written to a Parcel, and its marshalled bytes go into the extra the Dynamic
    // Links library reads; the parcel is recycled only after marshall() has copied them out.
    Parcel parcel = Parcel.obtain();
    new DynamicLinkData("https://maps.example/l/abc", "https://open.maps.example/brivimex", 0, 0L, null, null).writeToParcel(parcel, 0);
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.putExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", parcel.marshall());
    parcel.recycle();
    MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    idle();
    TripsFragment trips = (TripsFragment) map.getSupportFragmentManager().findFragmentByTag("TripsFragment");
    // This polls for up to 500 rounds of 10 ms until the about view is shown.
    for (int i = 0; i < 500 && trips.aboutView.getVisibility() != View.VISIBLE; i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(View.GONE, trips.listLayout.getVisibility()); // nothing loaded yet: the about view offers the load
    assertEquals(false, trips.getView().findViewById(R.id.nameFilterTV).isShown()); // the search field goes with the list

    trips.aboutView.loadButton.performClick();
    // Six rows means the header plus five trips, so five titles come back.
    List<String> all = titles(trips, 6);
    assertEquals(5, all.size());
    assertEquals(View.VISIBLE, trips.listLayout.getVisibility());

    // The filter item's handler is called directly instead of through the menu view.
    trips.onMenuItemClick(trips.toolbar.getMenu().findItem(R.id.action_filter));
    idle();
    FilterDialog filter = (FilterDialog) map.getSupportFragmentManager().findFragmentByTag("BriviMexFilterDialog");
    filter.hikingButton.performClick(); // a selected type is left out
    filter.getView().findViewById(R.id.filterButton).performClick();
    // Leaving out one type drops the count to five rows, the header plus four trips, and the
    // hiking trip is no longer among them.
    List<String> notHiking = titles(trips, 5);
    assertEquals(false, notHiking.contains("Tur til Preikestolen"));

    ((EditText) trips.getView().findViewById(R.id.nameFilterTV)).setText("FJORD");
    // Three rows means the header plus two trips. "FJORD" matches the lower-case "fjord" in both
    // titles, so the name filter ignores case. Reverse sorting puts the "S" title before the "P"
    // title.
    assertEquals(List.of("Sykkeltur rundt Tyrifjorden", "Padling i Oslofjorden"), sorted(titles(trips, 3)));
  }

  /** The trip titles the list shows, once it shows {@code rows} rows (the header row included). */
  static List<String> titles(TripsFragment trips, int rows) throws InterruptedException {
    RecyclerView list = trips.listView;
    // If the count never reaches rows, the loop gives up after 500 rounds and the titles of
    // whatever rows exist are read.
    for (int i = 0; i < 500 && list.getAdapter().getItemCount() != rows; i++) {
      idle();
      Thread.sleep(10);
    }
    // Measuring and laying out at 1080 by 4000 pixels makes the list bind its rows; without a
    // layout, findViewHolderForAdapterPosition returns null.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    List<String> titles = new ArrayList<>();
    // Position 0 is the header row, so reading starts at 1.
    for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
      titles.add(((BriviMexViewHolder) list.findViewHolderForAdapterPosition(i)).item.title);
    }
    return titles;
  }

  private static List<String> sorted(List<String> titles) {
    // The sort works on a copy, so the caller's list keeps its order.
    List<String> copy = new ArrayList<>(titles);
    copy.sort(java.util.Comparator.reverseOrder());
    return copy;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
