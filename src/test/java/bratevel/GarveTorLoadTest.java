package bratevel;

import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import app.callback2.StandIns;
import app.storage.FamilyDao;
import app.storage.FamilyMember;
import app.storage2.RegistrationsDao;
import java.util.ArrayList;
import java.util.List;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Activating GarveTor downloads the destinations and parkings, logging in downloads the competitions,
 * their destinations, the councils and the family members, each set as the stand-in holds it, and the
 * load dates are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorLoadTest extends GarveTorTest {

  @Test
  public void activatingAndLoggingInDownloadTheDataSets() throws Exception {
    StandIns.start();
    // Returns only after both load screens have finished, so every count below reads completed
    // downloads.
    activateAndLogIn(Robolectric.buildActivity(MapActivity.class).setup());
    // Row counts are exact, so a repeated load that appended instead of replacing would fail here.
    assertEquals(8, RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").countIfOpen(null));
    assertEquals(4, RegistrationsDao.getDao("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3").countIfOpen(null));
    assertEquals(3, RegistrationsDao.getDao("garvetor_competitions").countIfOpen(null));
    assertEquals(8, RegistrationsDao.getDao("garvetor_comp_dest").countIfOpen(null));
    assertEquals(3, RegistrationsDao.getDao("garvetor_friluftsraad").countIfOpen(null));
    List<String> family = new ArrayList<>();
    // findMembers returns members in stored order; the assertion below compares lists, so order
    // matters as well as content.
    for (FamilyMember member : FamilyDao.getInstance().findMembers(null)) {
      family.add(member.nickname);
    }
    assertEquals(List.of("Turbruker", "Lillebror"), family);
    SharedPreferences preferences = ApplicationController.instance.preferences;
    // The default false makes the check fail when the flag was never written.
    assertTrue(preferences.getBoolean("parkingsLoaded", false));
    // The default 0 makes the difference about the whole epoch, so a missing date fails. A stored
    // date passes only if it is less than 600 000 ms, ten minutes, old.
    assertTrue(System.currentTimeMillis() - preferences.getLong("garvetorLoadedDate", 0) < 600_000);
    assertTrue(System.currentTimeMillis() - preferences.getLong("garvetorLoadedCompetitionsDate", 0) < 600_000);
  }
}
