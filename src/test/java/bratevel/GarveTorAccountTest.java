/*
 * Drives the GarveTor account screen through Robolectric in two tests. The first logs out from an
 * account screen reached from the panel. The second registers a user, then gives e-mail consent,
 * changes the password and deletes the account. Each test calls StandIns.start() and builds
 * MapActivity before reaching GarveTorAccountsActivity through helpers from GarveTorLoginTest and
 * GarveTorRegisterTest. The second test's steps share one account activity and must run in order,
 * since each acts on the state the one before leaves. Asynchronous work is awaited by bounded
 * polling loops rather than fixed waits.
 */
package bratevel;

import static bratevel.GarveTorLoginTest.activateAndLogIn;
import static bratevel.GarveTorLoginTest.idle;
import static bratevel.GarveTorLoginTest.loadToTheEnd;
import static bratevel.GarveTorLoginTest.openAccount;
import static bratevel.GarveTorLoginTest.started;
import static bratevel.GarveTorRegisterTest.openProfile;
import static bratevel.GarveTorRegisterTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import java.time.Duration;

import app.bratevel.ChangePasswordDialog;
import app.bratevel.DeleteAccountDialog;
import app.callback2.StandIns;
import app.layers2.LayerConfig;
import app.storage.FamilyDao;
import app.storage.GarveTorCredentialsDao;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.ui.activities.GarveTorAccountsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * On the GarveTor account screen a newly registered user gives e-mail consent in the profile, changes
 * the password and deletes the account (the stand-in forgets the user, the app its local GarveTor data).
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorAccountTest extends GarveTorTest {

  /** A logged-in user's account screen, opened from the panel, shows the logged-out buttons after the log-out. */
  @Test
  public void loggingOutSwitchesTheAccountScreenToTheLoggedOutButtons() throws Exception {
    StandIns.start();
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    // openAccount takes the map activity and the panel that activateAndLogIn returns; get() turns
    // its result into the account activity.
    GarveTorAccountsActivity account = openAccount(mapScreen.get(), activateAndLogIn(mapScreen)).get();
    // isShown is true only when the view and all its ancestors are visible, so this checks the
    // button can really be seen.
    assertTrue(account.findViewById(R.id.logOutButton).isShown());
    assertFalse(account.findViewById(R.id.logInButton).isShown());

    // The log-out asks for confirmation first; clicking the latest dialog's positive button
    // confirms it.
    account.findViewById(R.id.logOutButton).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // No idle call comes between the confirmation and these asserts, so the buttons must switch
    // within the click handling itself.
    assertTrue(account.findViewById(R.id.logInButton).isShown());
    assertFalse(account.findViewById(R.id.logOutButton).isShown());
  }

  /**
   * Registers a fresh user, then on one account screen gives e-mail consent, changes the password
   * and deletes the account; each step waits for its own end signal before the next starts.
   */
  @Test
  public void aUserGivesEmailConsentChangesThePasswordAndDeletesTheAccount() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    GarveTorProfileActivity registered = register(map, "Slettmeg", "slettmeg@trips.example");
    // The load activity that registering starts is run to its end before the panel is used.
    loadToTheEnd(started(registered, GarveTorLoadActivity.class).get());
    // The panel is found on the map by its fragment tag, because this path comes from registering
    // and not from activateAndLogIn, which returns it.
    GarveTorTabFragment panel = (GarveTorTabFragment) map.getSupportFragmentManager().findFragmentByTag("GarveTorTabFragment");
    GarveTorAccountsActivity account = openAccount(map, panel).get();

    GarvetorProfileFragment profile = openProfile(account, R.id.editProfileButton);
    // A new user starts without consent, so a checked switch later shows the update took effect.
    assertFalse(profile.allowEmailSwitch.isChecked());
    profile.allowEmailSwitch.setChecked(true);
    profile.updateButton.performClick();
    // Polls up to 500 rounds of idle plus a 10 ms sleep while the profile still counts pending
    // loads.
    for (int i = 0; i < 500 && profile.pendingLoadCount > 0; i++) {
      idle();
      Thread.sleep(10);
    }
    // idleFor moves the main looper's clock on by three seconds, so the delayed close runs without
    // real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the profile closes a moment after the update
    assertTrue(profile.requireActivity().isFinishing());
    // A freshly opened profile reads the switch again, so its checked state reflects what was
    // saved and not the old fragment's view.
    assertTrue("the stand-in has the consent", openProfile(account, R.id.editProfileButton).allowEmailSwitch.isChecked());

    account.findViewById(R.id.changePasswordButton).performClick();
    idle();
    // The dialog is found by its fragment tag once idle has let the click's fragment transaction
    // commit.
    ChangePasswordDialog change = (ChangePasswordDialog) account.getSupportFragmentManager().findFragmentByTag("GarvetorChangePasswordDlg");
    change.currentPasswordField.setText("Skog2024!");
    change.newPasswordField.setText("Skog2025!");
    change.repeatPasswordField.setText("Skog2025!");
    change.getView().findViewById(R.id.changeButton).performClick();
    // Ends when the dialog is no longer added, or after 500 rounds; the toast assert below then
    // tells success from a timeout.
    for (int i = 0; i < 500 && change.isAdded(); i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(account.getString(R.string.password_has_been_changed), ShadowToast.getTextOfLatestToast());
    // The new password must also reach the locally stored credentials, not just the toast.
    assertEquals("Skog2025!", GarveTorCredentialsDao.getInstance().loadCredentials().password);

    account.findViewById(R.id.deleteAccountButton).performClick();
    idle();
    DeleteAccountDialog delete = (DeleteAccountDialog) account.getSupportFragmentManager().findFragmentByTag("GarvetorDeleteAccountDlg");
    delete.getView().findViewById(R.id.deleteAccountButton).performClick();
    // Deletion is awaited by the account activity finishing, for at most 500 rounds.
    for (int i = 0; i < 500 && !account.isFinishing(); i++) {
      idle();
      Thread.sleep(10);
    }
    // After deletion no credentials, no session id and no family members under findMembers(null)
    // may remain.
    assertNull(GarveTorCredentialsDao.getInstance().loadCredentials());
    assertNull(LayerConfig.getGarvetorSessionId());
    assertEquals(0, FamilyDao.getInstance().findMembers(null).size());
  }
}
