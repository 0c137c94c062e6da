package bratevel;

import static bratevel.GarveTorLoginTest.activate;
import static bratevel.GarveTorLoginTest.idle;
import static bratevel.GarveTorLoginTest.openAccount;
import static bratevel.GarveTorLoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import app.bratevel.FriluftsraadSelectDialog;
import app.layers2.LayerConfig;
import app.storage.GarveTorCredentialsDao;

import app.callback2.StandIns;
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

/**
 * A new user registers from the GarveTor account screen: the municipality picked offers its council,
 * the stand-in creates the user, the app logs in with it and loads the competitions.
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorRegisterTest extends GarveTorTest {

  @Test
  public void aNewUserRegistersAndIsLoggedIn() throws Exception {
    StandIns.start();
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    GarveTorProfileActivity profileScreen = register(mapScreen.get(), "Skogsmus", "skogsmus@trips.example");
    assertTrue(profileScreen.isFinishing());
    assertEquals("skogsmus@trips.example", GarveTorCredentialsDao.getInstance().loadCredentials().username);
    assertNotNull(LayerConfig.getGarvetorSessionId());
    assertEquals(2, started(profileScreen, GarveTorLoadActivity.class).getIntent().getIntExtra("loadType", 0));
  }

  /**
   * Activates GarveTor and registers a new user (password Skog2024!, living in Oslo) from the account
   * screen's register button; returns the profile screen when it closes.
   */
  static GarveTorProfileActivity register(MapActivity map, String nick, String email) throws Exception {
    GarveTorTabFragment panel = activate(map);
    GarveTorAccountsActivity account = openAccount(map, panel).get();
    GarvetorProfileFragment profile = openProfile(account, R.id.registerButton);
    GarveTorProfileActivity profileScreen = (GarveTorProfileActivity) profile.requireActivity();
    assertEquals(View.VISIBLE, profile.registerButton.getVisibility());
    profile.concentCheckBox.setChecked(true);
    profile.nickNameField.setText(nick);
    profile.passwordField.setText("Skog2024!");
    profile.repeatPasswordField.setText("Skog2024!");
    profile.nameField.setText("Siri");
    profile.surnameField.setText("Skog");
    profile.phoneField.setText("93456789");
    profile.emailField.setText(email);
    profile.birthYearField.setText("1990");
    pick(profile.countyField, "Oslo");
    pick(profile.municipalityField, "Oslo");
    // the municipality's council is offered; OK takes it
    FriluftsraadSelectDialog council = (FriluftsraadSelectDialog) profileScreen.getSupportFragmentManager().findFragmentByTag("GarvetorSelectFriluftsraadDlg");
    assertEquals("Oslo og Omland Friluftsråd", council.friluftsraadSpinner.getSelectedItem());
    council.getView().findViewById(R.id.okButton).performClick();
    assertEquals("Oslo og Omland Friluftsråd", profile.filterField.getText().toString());

    profile.registerButton.performClick();
    for (int i = 0; i < 500 && !profileScreen.isFinishing(); i++) {
      idle();
      Thread.sleep(10);
    }
    return profileScreen;
  }

  /** Types the text into the field and picks it from the field's drop-down. */
  private static void pick(AutoCompleteTextView field, String text) {
    field.setText(text);
    ListAdapter choices = field.getAdapter();
    for (int i = 0; i < choices.getCount(); i++) {
      if (text.equals(choices.getItem(i))) {
        field.setListSelection(i);
        field.getOnItemClickListener().onItemClick(null, null, i, i);
        idle();
        return;
      }
    }
    throw new AssertionError("no choice " + text);
  }

  /** Opens the profile screen with the account screen's button; returns its form once it has read its data. */
  static GarvetorProfileFragment openProfile(GarveTorAccountsActivity account, int button) throws Exception {
    account.findViewById(button).performClick();
    GarveTorProfileActivity profileScreen = started(account, GarveTorProfileActivity.class).get();
    GarvetorProfileFragment profile = (GarvetorProfileFragment) profileScreen.getSupportFragmentManager().getFragments().get(0);
    for (int i = 0; i < 500 && profile.pendingTaskCount > 0; i++) {
      idle();
      Thread.sleep(10);
    }
    return profile;
  }
}
