/*
 * Drives sign-in under Robolectric in two ways. One test taps the drawer's sign-in entry and then
 * the e-mail choice in the MultipleLoginDialog. The other calls StandIns.start(), shows a
 * LoginEmailDialog directly and submits a wrong password and then the right one. Results are
 * posted to the main looper, so each step drains it with idle(). signIn also waits for the
 * dialog's login task to clear before the assertions run. After each test, TileWork.settle() is
 * called.
 */
package app.bratevel;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.callback2.StandIns;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.DrawerTest;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in to the organisation's data service, from the drawer's "Sign in" and its e-mail choice. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationSignInTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theEmailSignInNeedsASubscription() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    DrawerTest.tap(map, map.getString(R.string.sign_in));
    // The cast assumes the tap left the dialog under this tag; if it is missing, choices is null
    // and the next line throws a NullPointerException.
    MultipleLoginDialog choices = (MultipleLoginDialog) map.getSupportFragmentManager().findFragmentByTag("MultipleLogInDialogFragment");
    choices.getView().findViewById(R.id.emailSignInButton).performClick();
    // Draining the main looper runs the work the click posted, such as the toast and the fragment
    // transaction, before the assertions read it.
    idle();

    // Without a subscription, the e-mail choice shows the subscription notice and the subscription
    // list and never adds the "EmailLoginDlg" dialog.
    assertEquals(map.getString(R.string.pro_subscription_required), ShadowToast.getTextOfLatestToast());
    assertTrue(map.getSupportFragmentManager().findFragmentByTag("SubscriptionListFrg") instanceof SubscriptionListFragment);
    assertNull(map.getSupportFragmentManager().findFragmentByTag("EmailLoginDlg"));
  }

  /** The sign-in dialog behind that choice, against the organisation stand-in: its answers as the user sees them. */
  @Test
  public void aWrongPasswordIsMarkedAndTheRightOneStoresTheUserAndTheSession() throws Exception {
    // StandIns starts its servers only once per JVM, so a test that needs them can call this every
    // time.
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    LoginEmailDialog login = new LoginEmailDialog();
    login.show(map.getSupportFragmentManager(), "EmailLoginDlg");
    // show() commits the fragment later; idling makes the dialog's views exist before its fields
    // are read.
    idle();
    assertFalse(login.passwordConfirmField.isShown());

    signIn(login, "test@organisation.example", "Feil123");
    // A wrong password appears as an error on the password field and leaves the session with no
    // user.
    assertEquals(map.getString(R.string.login_password_invalid), String.valueOf(login.passwordField.getError()));
    assertNull(ApplicationController.instance.getSession().user);

    signIn(login, "test@organisation.example", "Passord123");
    // The stored credentials are read back through the registry's "credentials" service, which the
    // cast assumes is a CredentialsDao.
    Credentials stored = ((CredentialsDao) ApplicationController.instance.getServiceRegistry().getService("credentials")).loadCredentials();
    assertEquals("test@organisation.example", stored.username);
    assertEquals("3f1e2d4c-5b6a-4798-8a7b-6c5d4e3f2a1b", stored.userUuid);
    assertNotNull(ApplicationController.instance.getSession().user);
    // A successful sign-in also dismisses the dialog.
    assertNull(map.getSupportFragmentManager().findFragmentByTag("EmailLoginDlg"));
  }

  private static void signIn(LoginEmailDialog login, String email, String password) throws InterruptedException {
    login.emailField.setText(email);
    login.passwordField.setText(password);
    login.signInButton.performClick();
    // The login task runs off the main thread, so idle() alone can't finish it. The loop runs up
    // to 1000 rounds of idle plus 10 ms, about 10 s at most, while mLoginTask is set. If the task
    // never clears, the loop just stops and the caller's assertions fail.
    for (int i = 0; i < 1000 && login.mLoginTask != null; i++) {
      idle();
      Thread.sleep(10);
    }
    // A last drain runs whatever the task posted as it ended.
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
