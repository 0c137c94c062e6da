/*
 * Covers the GarveTor panel's competitions tab and a competition's details screen. Each test calls
 * StandIns.start(), builds MapActivity, activates and logs in, then turns to the tab through
 * competitions(), which waits for the list to fill. The join-and-leave test opens
 * GarveTorCompetitionDetailsActivity from a tapped row, signs a nick name on through SignOnDialog
 * and off again through CompetitionSignOffDialog. Each change is checked three ways: the dialog's
 * text, the member count on the screen, and the server's sign-ons read back by joinedAtStandIn
 * with the app's own JoinedCompetitionsTask.
 */
package bratevel;

import static no.soldetec.norgeskart.Views.showing;
import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static bratevel.GarveTorLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.callback2.StandIns;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorCompetitionDetailsActivity;
import app.bratevel.CompetitionSignOffDialog;
import app.bratevel.SignOnDialog;
import app.storage.CompetitionEntry;
import garvetor.JoinedCompetitionsTask;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GarveTor panel's competitions tab lists the competitions loaded at log in; a member joins one and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class GarveTorCompetitionsTest extends GarveTorTest {

  @Test
  public void theCompetitionsTabListsTheLoadedCompetitions() throws Exception {
    StandIns.start();
    GarveTorTabFragment panel = activateAndLogIn(Robolectric.buildActivity(MapActivity.class).setup());
    RecyclerView list = competitions(panel);
    // getItemCount counts adapter items rather than laid-out rows, so no layout pass is needed for
    // this count.
    assertEquals("the stand-in's three competitions", 3, list.getAdapter().getItemCount());
  }

  /** The national competition's row (no title of its own from the server) shows its name. */
  @Test
  public void theNationalCompetitionRowShowsItsName() throws Exception {
    StandIns.start();
    GarveTorTabFragment panel = activateAndLogIn(Robolectric.buildActivity(MapActivity.class).setup());
    RecyclerView list = competitions(panel);
    // A measure spec of 0 has mode UNSPECIFIED, so the list takes whatever height its rows need
    // before the layout.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertEquals(0, list.getAdapter().getItemViewType(0));
    // The first child must show the name from the string resource, since the server gives this
    // competition no title of its own.
    assertNotNull(showing(list.getChildAt(0), panel.getString(R.string.nationalGarveTorCompetition)));
  }

  /**
   * Join and leave: from a competition's details screen a family member signs on (the stand-in lists the
   * sign-on, the screen counts one member more) and signs off again (both back as before).
   */
  @Test
  public void aMemberJoinsACompetitionFromItsDetailsAndLeavesItAgain() throws Exception {
    StandIns.start();
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    GarveTorTabFragment panel = activateAndLogIn(mapScreen);
    RecyclerView list = competitions(panel);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    // The title carries the current year, so it matches in whatever year the test runs.
    String title = "Marka-konkurransen " + Year.now().getValue();
    // Every child is scanned and each one whose view tree shows the title is clicked; the loop
    // does not stop at the first hit.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (showing(list.getChildAt(i), title) != null) {
        list.getChildAt(i).performClick();
      }
    }
    // started(...).get() yields the details activity that the row click launched from the map
    // screen.
    GarveTorCompetitionDetailsActivity details = started(mapScreen.get(), GarveTorCompetitionDetailsActivity.class).get();
    GarveTorCompetitionFragment screen = details.competitionFragment;
    assertEquals(title, screen.title.getText().toString());
    assertEquals(View.VISIBLE, screen.signUpButton.getVisibility());
    // The count is parsed as an integer so that later asserts can compare before + 1 and then
    // before, e.g. 4, then 5, then 4 again.
    int before = Integer.parseInt(screen.numMembersSignedOn.getText().toString());

    screen.signUpButton.performClick();
    idle();
    SignOnDialog signOn = (SignOnDialog) details.getSupportFragmentManager().findFragmentByTag("GarvetorSignOnDialog");
    // The member is whichever nick the spinner selects by default; the same name is used for the
    // sign-off and for the server checks.
    String member = signOn.nickNames.get(signOn.nickSpinner.getSelectedItemPosition());
    signOn.getView().findViewById(R.id.signOnButton).performClick();
    // The sign-on reply is awaited through the confirmation view becoming visible, for at most 500
    // rounds.
    for (int i = 0; i < 500 && signOn.signedOnView.getVisibility() != View.VISIBLE; i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(member + " " + details.getString(R.string.was_signed_on_competition), signOn.signedOnView.getText().toString());
    assertTrue("the stand-in lists the sign-on", joinedAtStandIn(screen.competition.id).contains(member));
    // The screen's count is compared only after the dialog has detached, which the loop below
    // waits for.
    signOn.getView().findViewById(R.id.cancelButton).performClick();
    for (int i = 0; i < 500 && signOn.isAdded(); i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(String.valueOf(before + 1), screen.numMembersSignedOn.getText().toString());
    assertEquals(View.VISIBLE, screen.signOffButton.getVisibility());

    screen.signOffButton.performClick();
    idle();
    CompetitionSignOffDialog signOff = (CompetitionSignOffDialog) details.getSupportFragmentManager().findFragmentByTag("GarvetorSignOffDialog");
    // Selects the nick that was signed on, since the spinner's default need not be it; idle then
    // runs any work the selection posted before the click.
    signOff.nickSpinner.setSelection(signOff.nickNames.indexOf(member));
    idle();
    signOff.getView().findViewById(R.id.signOffButton).performClick();
    // Stops when the dialog detaches or shows its error view, whichever comes first; the empty
    // error text below then marks success.
    for (int i = 0; i < 500 && signOff.isAdded() && signOff.errorView.getVisibility() != View.VISIBLE; i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals("", signOff.errorView.getText().toString());
    assertEquals(member + " " + details.getString(R.string.was_signed_off_competition), ShadowToast.getTextOfLatestToast());
    assertFalse("the stand-in no longer lists the sign-on", joinedAtStandIn(screen.competition.id).contains(member));
    assertEquals(String.valueOf(before), screen.numMembersSignedOn.getText().toString());
  }

  /** The nick names the stand-in has signed on to the competition, as the app's own task reads them. */
  private static List<String> joinedAtStandIn(long competitionId) throws Exception {
    // The task gets null as its constructor argument and runs on the thread pool; the wait is
    // capped at 30 s, then idle runs anything it posted to the main looper.
    JoinedCompetitionsTask read = new JoinedCompetitionsTask(null);
    read.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(30, TimeUnit.SECONDS);
    idle();
    List<String> nicks = new ArrayList<>();
    // Only entries for the requested competition id are kept, as nick names.
    for (CompetitionEntry entry : read.joined) {
      if (entry.competitionId == competitionId) {
        nicks.add(entry.nickName);
      }
    }
    return nicks;
  }

  /** Turns the panel to its competitions tab; returns the tab's list once the competitions are in it. */
  private static RecyclerView competitions(GarveTorTabFragment panel) throws InterruptedException {
    // Page index 2 of the panel's pager is the competitions tab.
    panel.viewPager.setCurrentItem(2);
    idle();
    RecyclerView list = panel.loginController.getView().findViewById(R.id.listView);
    // Waits while the adapter is missing or empty, for at most 300 rounds; the list is returned
    // either way, so a timeout shows up in the caller's asserts.
    for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
      idle();
      Thread.sleep(10);
    }
    return list;
  }
}
