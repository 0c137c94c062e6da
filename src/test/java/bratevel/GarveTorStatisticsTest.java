package bratevel;

import static bratevel.GarveTorDetailsTest.openDetails;
import static bratevel.GarveTorDetailsTest.texts;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static bratevel.GarveTorLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.callback2.StandIns;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorCompetitionDetailsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorDetailsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6: a national competition's statistics from the GarveTor destination details. */
@RunWith(RobolectricTestRunner.class)
public class GarveTorStatisticsTest extends GarveTorTest {

  /**
   * The national competition opens on its description; its year picker sits in the year row, which
   * shows only with a results tab, so no statistics load starts before a tab has picked what to load (a
   * load with none threw in the background task, closing the app). The points tab ranks the members, year by year.
   */
  @Test
  public void theNationalCompetitionRanksTheMembersByPoints() throws Exception {
    StandIns.start();
    List<Throwable> crashes = new ArrayList<>();
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    try {
      ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
      GarveTorTabFragment panel = activateAndLogIn(mapScreen);
      GarveTorDetailsActivity details = openDetails(mapScreen.get(), panel, "Vettakollen");
      GarveTorDetailsFragment destination = details.detailsFragment;
      texts(destination.competitionsRecyclerView);
      destination.competitionsRecyclerView.getChildAt(0).performClick(); // the national competition leads
      GarveTorCompetitionFragment national = started(details, GarveTorCompetitionDetailsActivity.class).get().competitionFragment;
      assertEquals(details.getString(R.string.nationalGarveTorCompetition), national.title.getText().toString());
      GarveTorLoginTest.settle();
      assertEquals(List.of(), crashes);

      national.pointsButton.performClick();
      RecyclerView results = national.getView().findViewById(R.id.listView);
      // the stand-in's check-ins are of the last days: this year's and last year's rankings hold them all
      TreeSet<String> members = new TreeSet<>(ranked(national, results));
      national.yearSpinner.setSelection(1);
      idle();
      members.addAll(ranked(national, results));
      assertEquals(Year.now().getValue() - 1, national.currentYear);
      assertEquals(List.of("Fjellgeit", "Lillebror", "Turbruker"), List.copyOf(members));
      assertEquals(List.of(), crashes);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }

  /** The members the results list ranks, once the load has ended; each row is "place. member points". */
  private static List<String> ranked(GarveTorCompetitionFragment national, RecyclerView results) throws Exception {
    for (int i = 0; i < 500 && national.resultProgressLayout.getVisibility() == View.VISIBLE; i++) {
      idle();
      Thread.sleep(10);
    }
    List<String> members = new ArrayList<>();
    for (String row : texts(results)) {
      assertTrue(row, row.matches("\\d+\\. \\S+ \\d+"));
      members.add(row.split(" ")[1]);
    }
    return members;
  }
}
