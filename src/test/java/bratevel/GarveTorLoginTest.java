package bratevel;

import static no.soldetec.norgeskart.Views.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.bratevel.MultipleLoginDialog;
import app.callback2.StandIns;
import app.layers2.LayerConfig;
import no.soldetec.norgeskart.DrawerTest;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.norgeskart.Views;
import no.soldetec.norgeskart.ui.activities.GarveTorAccountsActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity;
import no.soldetec.norgeskart.ui.activities.GarveTorLogInActivity;
import no.soldetec.norgeskart.ui.views.GarveTorDestinationView;
import java.time.Year;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * GarveTor log in from the drawer's GarveTor panel with the stand-in's user. Activating GarveTor loads the
 * destinations (load type 1); the account screen's log in signs in and loads the competitions (load type 2).
 */
@RunWith(RobolectricTestRunner.class)
public class GarveTorLoginTest extends GarveTorTest {

  /**
   * The GarveTor tasks the panel starts run on AsyncTask's serial executor, which outlives the test (the sandbox
   * is reused): let them end before the next test starts its application.
   */
  public static void settle() throws Exception {
    for (int i = 0; i < 3; i++) {
      FutureTask<Void> done = new FutureTask<>(() -> null);
      AsyncTask.SERIAL_EXECUTOR.execute(done);
      done.get(30, TimeUnit.SECONDS);
      idle();
    }
  }

  /**
   * On a phone's screen the panel's three tabs, each picked in its tab strip, show their lists' rows (the visited
   * tab without its register and log-in buttons), and the drawer's sign-in choices offer to open GarveTor.
   */
  @Test
  @Config(qualifiers = "w360dp-h740dp")
  public void theSeededUserLogsInAndThePanelsTabsListTheLoadedRows() throws Exception {
    StandIns.start();
    ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
    GarveTorTabFragment panel = activateAndLogIn(mapScreen);
    RecyclerView destinations = panel.tabStateHelper.getView().findViewById(R.id.listView);
    assertEquals("the header row and the stand-in's eight destinations", 1 + 8, destinations.getAdapter().getItemCount());
    assertNotNull(Views.find(destinations, GarveTorDestinationView.class));
    tab(panel, "VISITED");
    assertNotNull(showing(panel.pageController.visitedList, "Vettakollen"));
    assertFalse(panel.pageController.getView().findViewById(R.id.logInButton).isShown());
    tab(panel, "COMPETITIONS");
    assertNotNull(showing(panel.loginController.getView().findViewById(R.id.listView), "Marka-konkurransen " + Year.now().getValue()));

    View choices = ((MultipleLoginDialog) DrawerTest.tap(mapScreen.get(), "Sign in").getSupportFragmentManager()
        .findFragmentByTag("MultipleLogInDialogFragment")).getView();
    assertTrue(choices.findViewById(R.id.openGarveTorButton).isShown());
    assertFalse(choices.findViewById(R.id.signInGarveTorButton).isShown());
    assertFalse(choices.findViewById(R.id.continueButton).isShown());
    assertFalse(choices.findViewById(R.id.loading).isShown());
  }

  private static void tab(GarveTorTabFragment panel, String title) throws Exception {
    showing(panel.tabStrip, title).performClick();
    settle();
  }

  /** Activates GarveTor in the drawer's panel (its destinations load) and returns the panel. */
  static GarveTorTabFragment activate(MapActivity map) throws Exception {
    DrawerTest.tap(map, "GarveTor");
    GarveTorTabFragment panel = (GarveTorTabFragment) map.getSupportFragmentManager().findFragmentByTag("GarveTorTabFragment");
    assertTrue("the activate button shows", panel.aboutView.activateButton.isShown());
    panel.aboutView.activateButton.performClick();
    idle();
    loadToTheEnd(started(map, GarveTorLoadActivity.class).get());
    return panel;
  }

  /** Activates GarveTor in the drawer's panel, logs in from its account screen, and returns to the panel. */
  static GarveTorTabFragment activateAndLogIn(ActivityController<MapActivity> mapScreen) throws Exception {
    MapActivity map = mapScreen.get();
    GarveTorTabFragment panel = activate(map);

    ActivityController<GarveTorAccountsActivity> accountScreen = openAccount(map, panel);
    GarveTorAccountsActivity account = accountScreen.get();
    account.findViewById(R.id.logInButton).performClick();
    GarveTorLogInActivity login = started(account, GarveTorLogInActivity.class).get();
    GarveTorLoginFragment form = login.logInFragment;
    form.emailEditText.setText("turbruker@trips.example");
    form.passwordEditText.setText("Tur2024!");
    form.signInButton.performClick();
    for (int i = 0; i < 1000 && form.loginTask != null; i++) {
      idle();
      Thread.sleep(10);
    }
    assertTrue(login.isFinishing());
    assertNotNull(LayerConfig.getGarvetorSessionId());

    loadToTheEnd(started(login, GarveTorLoadActivity.class).get());

    // back on the account screen and the map's GarveTor panel
    accountScreen.pause().resume();
    assertEquals("turbruker@trips.example", ((TextView) account.findViewById(R.id.loggedInUserTV)).getText().toString());
    mapScreen.pause().resume();
    RecyclerView destinations = panel.tabStateHelper.getView().findViewById(R.id.listView);
    for (int i = 0; i < 500 && (destinations.getAdapter() == null || destinations.getAdapter().getItemCount() < 2); i++) {
      idle();
      Thread.sleep(10);
    }
    return panel;
  }

  /** Opens the account screen from the panel's menu. */
  static ActivityController<GarveTorAccountsActivity> openAccount(MapActivity map, GarveTorTabFragment panel) {
    assertTrue(panel.onMenuItemClick(panel.toolbar.getMenu().findItem(R.id.action_account)));
    return started(map, GarveTorAccountsActivity.class);
  }

  static void loadToTheEnd(GarveTorLoadActivity load) throws InterruptedException {
    for (int i = 0; i < 3000 && !load.isFinishing(); i++) {
      idle();
      Thread.sleep(10);
    }
    assertTrue(load.isFinishing());
  }

  static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
    idle();
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
