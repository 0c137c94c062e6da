/*
 * Checks the destination details reached two ways: by tapping a row in the panel's list, and
 * through the map card that a row's go-to menu item selects. openDetails finds a row's position by
 * name through names() and waits until the details fragment holds competitions. texts and text
 * flatten each row's view tree into one string of its non-empty texts, so rows can be compared as
 * strings. Both tests use the same destination and expect its name in the title.
 */
package bratevel;

import static bratevel.GarveTorDestinationsTest.names;
import static bratevel.GarveTorLoginTest.activate;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static bratevel.GarveTorLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.callback2.StandIns;
import app.garvetor.GarveTorViewHolder;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A destination row of the GarveTor panel (or its card on the map) opens its details: name, length,
 * height and points, the competitions it counts for, and who visited it this year.
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorDetailsTest extends GarveTorTest {

  @Test
  public void aDestinationRowOpensItsDetails() throws Exception {
    StandIns.start();
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    GarveTorTabFragment panel = activateAndLogIn(mapScreen);
    GarveTorDetailsActivity details = openDetails(mapScreen.get(), panel, "Vettakollen");
    GarveTorDetailsFragment screen = details.detailsFragment;
    assertEquals("Vettakollen", screen.titleTextView.getText().toString());
    // The points text is the resource label, one space and the value 10.
    assertEquals(details.getString(R.string.garvetor_points) + " 10", screen.pointsTextView.getText().toString());
    List<String> competitions = texts(screen.competitionsRecyclerView);
    // The last two competition rows are matched only by prefix, so text after the title is
    // allowed.
    assertTrue(competitions.get(competitions.size() - 1).startsWith("Marka-konkurransen " + Year.now().getValue()));
    assertTrue(competitions.get(competitions.size() - 2).startsWith("Barnas turkonkurranse " + Year.now().getValue()));
    assertEquals(List.of("Oslo og Omland Friluftsråd"), texts(screen.councilsRecyclerView));

    screen.visitsButton.performClick();
    // Both visit lists get adapters once the visits are loaded; the wait ends when neither adapter
    // is null.
    for (int i = 0; i < 500 && (screen.topVisitsRecyclerView.getAdapter() == null || screen.lastVisitsRecyclerView.getAdapter() == null); i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(View.VISIBLE, screen.visitsLayout.getVisibility());
    for (String visit : texts(screen.lastVisitsRecyclerView)) {
      // Each recent visit must read as one of two nick names, then two digits, a dot and two
      // digits in parentheses.
      assertTrue(visit, visit.matches("(Turbruker|Fjellgeit) \\(\\d\\d\\.\\d\\d\\)"));
    }
  }

  /**
   * From the map: "Go to" on a destination row selects it on the map; its card shows that destination, and
   * the card menu's details open the same destination's details in the panel.
   */
  @Test
  public void theMapCardOfADestinationOpensItsDetails() throws Exception {
    StandIns.start();
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    MapActivity map = mapScreen.get();
    GarveTorTabFragment panel = activate(map);
    mapScreen.pause().resume();
    RecyclerView list = panel.tabStateHelper.getView().findViewById(R.id.listView);
    // names is called for its wait and layout; + 1 turns the name's index into an adapter position
    // past the header.
    GarveTorViewHolder row = (GarveTorViewHolder) list.findViewHolderForAdapterPosition(names(list, 9).indexOf("Vettakollen") + 1);
    row.menuButton.performClick();
    // The go-to item is passed straight to the row's handler.
    row.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_go_to));
    for (int i = 0; i < 500 && map.garveTorSelectionView.getVisibility() != View.VISIBLE; i++) {
      idle();
      Thread.sleep(10);
    }
    // The card's flattened text must start with the name and a space; the same text serves as the
    // failure message.
    assertTrue(text(map.garveTorSelectionView), text(map.garveTorSelectionView).startsWith("Vettakollen "));

    map.garveTorSelectionView.findViewById(R.id.menuButton).performClick();
    idle();
    // detailsButton is looked up on the whole activity rather than inside the card.
    map.findViewById(R.id.detailsButton).performClick();
    idle();
    // From the map card the details come as a fragment tagged GarveTorDetailsFragment on the map,
    // not as GarveTorDetailsActivity as from the panel list.
    GarveTorDetailsFragment details = (GarveTorDetailsFragment) map.getSupportFragmentManager().findFragmentByTag("GarveTorDetailsFragment");
    assertEquals("Vettakollen", details.titleTextView.getText().toString());
  }

  /** The texts of a list's rows, each row's texts joined. */
  static List<String> texts(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    List<String> rows = new ArrayList<>();
    // Reads laid-out children, not adapter positions, so rows below the 4000 px would be left out.
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(text(list.getChildAt(i)));
    }
    return rows;
  }

  private static String text(View v) {
    // A TextView gives its own text; any other view gives its descendants' texts, depth first,
    // joined by single spaces.
    if (v instanceof android.widget.TextView) {
      return ((android.widget.TextView) v).getText().toString();
    }
    StringBuilder s = new StringBuilder();
    // The instanceof test in the loop condition ends the loop at once for a view that is neither a
    // TextView nor a ViewGroup, which then gives an empty string.
    for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
      String t = text(((android.view.ViewGroup) v).getChildAt(i));
      // Empty texts are skipped so that no doubled spaces appear.
      if (!t.isEmpty()) {
        s.append(s.length() > 0 ? " " : "").append(t);
      }
    }
    return s.toString();
  }

  /** Taps the destination's row in the panel's list; returns its details screen once it has read the competitions. */
  static GarveTorDetailsActivity openDetails(MapActivity map, GarveTorTabFragment panel, String name) throws Exception {
    RecyclerView list = panel.tabStateHelper.getView().findViewById(R.id.listView);
    // A name that is not in the list gives indexOf -1 and so position 0, the header row.
    int position = names(list, 9).indexOf(name) + 1;
    ((GarveTorViewHolder) list.findViewHolderForAdapterPosition(position)).view.performClick();
    GarveTorDetailsActivity details = started(map, GarveTorDetailsActivity.class).get();
    // Waits until the details fragment's competitions list is not empty, for at most 500 rounds,
    // then returns either way.
    for (int i = 0; i < 500 && details.detailsFragment.competitions.isEmpty(); i++) {
      idle();
      Thread.sleep(10);
    }
    return details;
  }
}
