package adaptive.dialogs;

import static adaptive.dialogs.RegistrationSyncTest.await;
import static adaptive.dialogs.RegistrationSyncTest.idle;
import static no.soldetec.norgeskart.Views.find;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import app.callback2.StandIns;
import app.mapbuttons.MapActionButton;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.ui.activities.LoginActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The organisation log-in from the map menu: a site's GUI picked there opens the log-in, its result signs in
 * again and the configuration dialog installs the user's forms, which New registration then offers.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationFormsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theLogInResultInstallsTheOrganisationsForms() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    await(() -> ApplicationController.instance.getServiceRegistry().billingClient != null); // appinfo.json read
    map.actionToolbar.getMenu().performIdentifierAction(R.id.adaptive_login_menu, 0);
    idle();
    ListView sites = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    sites.performItemClick(showing(sites, "Organisasjonen: Registrering"), 1, 1);
    idle();

    ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened.intent).setup().get();
    login.usernameField.setText("test@organisation.example");
    login.passwordField.setText("Passord123");
    login.findViewById(R.id.sign_in_button).performClick();
    await(login::isFinishing);
    assertEquals(1, shadowOf(login).getResultCode());
    shadowOf(map).receiveResult(opened.intent, 1, null);
    await(() -> map.getSupportFragmentManager().findFragmentByTag("ConfigurationDialogFrag") != null);
    await(() -> map.getSupportFragmentManager().findFragmentByTag("ConfigurationDialogFrag") == null);

    MapActionButton plus = find(map.getWindow().getDecorView(), MapActionButton.class);
    plus.performClick();
    idle();
    showing(plus.menu, map.getString(R.string.tool_forms)).performClick();
    idle();
    ListView forms = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    java.util.List<Object> offered = new java.util.ArrayList<>();
    for (int i = 0; i < forms.getCount(); i++) {
      offered.add(forms.getItemAtPosition(i));
    }
    assertTrue(offered.containsAll(java.util.List.of("Observasjoner", "Stiskader")));
  }
}
