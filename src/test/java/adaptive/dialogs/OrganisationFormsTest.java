/*
 * Drives one map activity through the organisation sign-in, the installing of forms and two
 * registrations, all in one test whose steps depend on their order. The log-in result must be
 * handed back to the map before the configuration dialog can install forms, and the list of
 * offered forms read after that picks the rows for both registrations. The helpers fill and
 * newRegistration find views by label or by type, and the shared await and idle from
 * RegistrationSyncTest pump the main looper between steps.
 */
package adaptive.dialogs;

import static adaptive.dialogs.RegistrationSyncTest.await;
import static adaptive.dialogs.RegistrationSyncTest.idle;
import static no.soldetec.norgeskart.Views.find;
import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import app.callback2.StandIns;
import app.map.GeoPoint;
import app.mapbuttons.MapActionButton;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import app.ui.mapbuttons.TrackFormButton;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The organisation log-in from the map menu: a site's GUI picked there opens the log-in (a wrong password shows
 * the form's error), its result signs in again and the configuration dialog installs the user's forms, which New
 * registration then offers; one registers an object once its required field is filled.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationFormsTest {

  /**
   * Runs after every test in this class, so tile work begun by the test's map is settled before
   * the next test starts.
   */
  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theLogInResultInstallsTheOrganisationsFormsAndOneRegistersAnObject() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    // The menu action below needs the service registry loaded; await polls up to 1500 rounds of
    // idle plus a 10 ms sleep before it asserts.
    await(() -> ApplicationController.instance.getServiceRegistry().billingClient != null); // appinfo.json read
    map.actionToolbar.getMenu().performIdentifierAction(R.id.adaptive_login_menu, 0);
    idle();
    // The site chooser is the latest dialog shown; showing picks the row whose view carries the
    // given site label.
    ListView sites = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    sites.performItemClick(showing(sites, "Organisasjonen: Registrering"), 1, 1);
    idle();

    // The map started the log-in for a result, and its intent is reused so LoginActivity gets the
    // same extras the map put in it.
    ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened.intent).setup().get();
    login.usernameField.setText("test@organisation.example");
    login.passwordField.setText("Passord12");
    login.findViewById(R.id.sign_in_button).performClick();
    // The first attempt, with the shorter password, must come back with the incorrect-password
    // error on the password field.
    await(() -> login.passwordField.getError() != null);
    assertEquals(login.getString(R.string.error_incorrect_password), login.passwordField.getError().toString());
    await(() -> login.passwordField.isShown() && !login.loginStatusMessage.isShown()); // the form back, "Signing in…" gone
    login.passwordField.setText("Passord123");
    login.findViewById(R.id.sign_in_button).performClick();
    await(login::isFinishing);
    // Result code 1 is the success the log-in reports, and the same code is fed back to the map
    // with receiveResult.
    assertEquals(1, shadowOf(login).getResultCode());
    shadowOf(map).receiveResult(opened.intent, 1, null);
    // Waiting for the dialog to appear and then to go away marks the end of the install; checking
    // only for its absence would pass before it had opened.
    await(() -> map.getSupportFragmentManager().findFragmentByTag("ConfigurationDialogFrag") != null);
    await(() -> map.getSupportFragmentManager().findFragmentByTag("ConfigurationDialogFrag") == null);

    ListView forms = newRegistration(map);
    java.util.List<Object> offered = new java.util.ArrayList<>();
    for (int i = 0; i < forms.getCount(); i++) {
      offered.add(forms.getItemAtPosition(i));
    }
    // containsAll allows other forms to be offered too, and since the order is not assumed, the
    // positions are looked up with indexOf.
    assertTrue(offered.containsAll(java.util.List.of("Observasjoner", "Stiskader")));

    int observations = offered.indexOf("Observasjoner");
    // The child view at the same index as the item is passed as the clicked view.
    forms.performItemClick(forms.getChildAt(observations), observations, observations);
    idle();
    View panel = map.findViewById(R.id.rightPanelContent);
    TableLayout rows = panel.findViewById(R.id.table);
    // The first press leaves Beskrivelse empty, so it must be refused with a toast naming that
    // required field.
    panel.findViewById(R.id.RegisterButton).performClick();
    idle();
    assertEquals(map.getString(R.string.registration_value_in_1_required, "Beskrivelse"), ShadowToast.getTextOfLatestToast());
    fill(rows, "Beskrivelse", "Rådyr ved bekken");
    panel.findViewById(R.id.RegisterButton).performClick();
    idle();
    // An accepted registration closes the registration fragment.
    assertNull(map.getSupportFragmentManager().findFragmentByTag("RegistrationFragment"));
    String table = ApplicationController.instance.getServiceRegistry().metadata.getForm("Observasjoner").getTableName();
    // The first row of the points table is the new point: its description holds the form's table
    // name and its name the typed text.
    Poi stored = PointDao.getInstance().queryPoints("SELECT * FROM points", new String[0]).get(0);
    assertEquals(table + " Rådyr ved bekken", stored.description + " " + stored.name);
    assertEquals(1, ((RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider(table)).findRecords(null, null).size());

    // The line form: two points at the crosshair, Store opens its registration form.
    forms = newRegistration(map);
    int paths = offered.indexOf("Stiskader");
    forms.performItemClick(forms.getChildAt(paths), paths, paths);
    idle();
    // Each pass moves the map centre to one latitude at longitude 10.73 and adds the point there
    // with TrackFormButton, giving a line of two points.
    for (double lat : new double[] {59.97, 59.98}) {
      map.mapView.setMapCenter(new GeoPoint(lat, 10.73), false, false);
      find(map.getWindow().getDecorView(), TrackFormButton.class).performClick();
    }
    map.routeView.findViewById(R.id.storeButton).performClick();
    idle();
    panel = map.findViewById(R.id.rightPanelContent);
    rows = panel.findViewById(R.id.table);
    fill(rows, "Navn", "Utrast");
    fill(rows, "Lengde (m)", "1234.5"); // kept as a plain number, with no thousands separator
    panel.findViewById(R.id.RegisterButton).performClick();
    idle();
    String lines = ApplicationController.instance.getServiceRegistry().metadata.getForm("Stiskader").getTableName();
    assertEquals("Utrast", TrackDao.getInstance().getTracksForTable(false, lines, null).get(0).name);
    // The length is read back as the double 1234.5.
    assertEquals(1234.5, RegistrationsDao.getDao(lines).findRecords(null, null).get(0).getAny("lengde"));
  }

  /** Types the text into the row of the field with the label. */
  private static void fill(TableLayout rows, String label, String text) {
    // Every row that shows the label gets the text; when no row matches, nothing is typed and the
    // later assertions fail instead.
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (showing(rows.getChildAt(i), label) != null) {
        find(rows.getChildAt(i), EditText.class).setText(text);
      }
    }
  }

  /** "+" → New registration: the list of forms. */
  private static ListView newRegistration(MapActivity map) {
    // find takes a MapActionButton from the window's view tree, and its menu holds the forms entry
    // clicked below.
    MapActionButton plus = find(map.getWindow().getDecorView(), MapActionButton.class);
    plus.performClick();
    idle();
    showing(plus.menu, map.getString(R.string.tool_forms)).performClick();
    idle();
    return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
  }
}
