package bratevel;

import static bratevel.GarveTorDetailsTest.texts;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import app.callback2.StandIns;
import java.util.List;
import java.util.TreeSet;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The GarveTor panel's visited tab lists the destinations a family member checked in at, in the chosen
 * year (the stand-in's check-ins are of the last days: this year's and last year's lists hold them all).
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorVisitedTest extends GarveTorTest {

  @Test
  public void theVisitedTabListsAMembersCheckInsOfTheChosenYear() throws Exception {
    StandIns.start();
    GarveTorTabFragment panel = activateAndLogIn(Robolectric.buildActivity(MapActivity.class).setup());
    panel.viewPager.setCurrentItem(1);
    GarveTorVisitedFragment visited = panel.pageController;
    Spinner members = visited.memberSpinner;
    Spinner years = visited.getView().findViewById(R.id.yearSpinner);
    idle();
    assertEquals(List.of("Turbruker", "Lillebror"), visited.memberNames);

    TreeSet<String> destinations = new TreeSet<>(shown(visited, years, 0));
    destinations.addAll(shown(visited, years, 1));
    assertEquals(List.of("Kolsåstoppen", "Sognsvann rundt", "Vettakollen"), List.copyOf(destinations));

    members.setSelection(1);
    destinations = new TreeSet<>(shown(visited, years, 1));
    destinations.addAll(shown(visited, years, 0));
    assertEquals(List.of("Sognsvann rundt"), List.copyOf(destinations));
  }

  /** Picks the year at the spinner's position and returns the destinations listed, each checked that year. */
  private static List<String> shown(GarveTorVisitedFragment visited, Spinner years, int position) throws Exception {
    years.setSelection(position);
    idle();
    GarveTorLoginTest.settle();
    for (int i = 0; i < 100 && visited.loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
      idle();
      Thread.sleep(10);
    }
    idle();
    String year = (String) years.getSelectedItem();
    List<String> rows = texts(visited.visitedList);
    for (int i = 0; i < rows.size(); i++) {
      assertTrue(rows.get(i), rows.get(i).contains(" " + year + " "));
      rows.set(i, rows.get(i).substring(0, rows.get(i).indexOf(" Checked in")));
    }
    return rows;
  }
}
