/*
 * Two tests on a fresh map activity that reuse signIn, saveGapahuk, await and idle from
 * RegistrationSyncTest. The first signs in, then overwrites the stored password with an old one so
 * the upload meets a refusal, answers the renew dialog, and checks that the upload finished and
 * the new password was stored. The second opens the e-mail sign-in dialog, moves to the reset
 * fragment, and tries an unknown address and then a known one on that same fragment.
 */
package adaptive.dialogs;

import static adaptive.dialogs.RegistrationSyncTest.await;
import static adaptive.dialogs.RegistrationSyncTest.idle;
import static adaptive.dialogs.RegistrationSyncTest.saveGapahuk;
import static adaptive.dialogs.RegistrationSyncTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import app.bratevel.LoginEmailDialog;
import app.callback2.StandIns;
import app.dialog.RenewPasswordDialog;
import app.dialog.ResetPasswordFragment;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A stored password the server now refuses asks for the new one before the upload goes on; a
 * forgotten password is reset from the sign-in dialog (an unknown address is said so).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRenewTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void aRefusedStoredPasswordIsRenewedAndTheUploadGoesOn() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    signIn(map);
    Credentials stored = CredentialsDao.getInstance().loadCredentials();
    stored.password = "Gammelt123"; // changed on the server since
    // Saved before the upload starts, so the upload reads the outdated password.
    CredentialsDao.getInstance().saveCredentials(stored);
    saveGapahuk();

    ExportDigthemeDialog upload = new ExportDigthemeDialog();
    upload.show(map.getSupportFragmentManager(), "ExportDigthemeDF");
    // The renew dialog only appears once the upload has run into the refused password, so await
    // polls for it rather than idling once.
    await(() -> map.getSupportFragmentManager().findFragmentByTag("RenewPasswordDialog") != null);
    RenewPasswordDialog renew = (RenewPasswordDialog) map.getSupportFragmentManager().findFragmentByTag("RenewPasswordDialog");
    renew.passwordField.setText("Passord123");
    renew.signInButton.performClick();
    // The close button shows when the upload ends; it is null-checked because the dialog's views
    // may not exist yet when polling starts.
    await(() -> upload.closeButton != null && upload.closeButton.getVisibility() == View.VISIBLE);

    // Signing in from the renew dialog dismisses it.
    assertFalse(renew.isAdded());
    assertEquals(map.getString(R.string.export_finished), ShadowToast.getTextOfLatestToast());
    // The renewed password replaced the outdated one in storage.
    assertEquals("Passord123", CredentialsDao.getInstance().loadCredentials().password);
  }

  @Test
  public void aForgottenPasswordIsResetForAKnownAddressOnly() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    LoginEmailDialog login = new LoginEmailDialog();
    login.show(map.getSupportFragmentManager(), "EmailLoginDlg");
    idle();
    login.forgottenPasswordButton.performClick();
    idle();
    // The reset fragment is looked up under the tag "RenewPasswordDialog", though its type is
    // ResetPasswordFragment.
    ResetPasswordFragment reset = (ResetPasswordFragment) map.getSupportFragmentManager().findFragmentByTag("RenewPasswordDialog");

    reset.emailEditText.setText("ukjent@organisation.example");
    reset.resetButton.performClick();
    // Both must hold: loading has ended and the description now shows the invalid-user text; the
    // fragment stays open, so the same instance is reused below.
    await(() -> reset.loadingView.getVisibility() == View.GONE
        && map.getString(R.string.reset_password_invalid_user).contentEquals(reset.descriptionText.getText()));

    reset.emailEditText.setText("test@organisation.example");
    reset.resetButton.performClick();
    // A known address closes the fragment and shows the success toast.
    await(() -> !reset.isAdded());
    assertEquals(map.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
  }
}
