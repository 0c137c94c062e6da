/*
 * Tests the upload and download of registrations and holds the helpers the other two test classes
 * use: signIn, saveGapahuk, await and idle. The first test tries every sync menu item without
 * StandIns.start() and expects each to be refused. The others sign in, seed data locally with
 * saveGapahuk or on the server with save, open the sync dialogs directly and wait for their finish
 * buttons. await paces everything: it idles the main looper and sleeps in a bounded loop, then
 * asserts the condition.
 */
package adaptive.dialogs;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import app.bratevel.LoginEmailDialog;
import app.callback2.StandIns;
import app.map.GeoPoint;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.sync.SyncState;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Uploading and downloading registrations (map menu). Both need a subscription or licence first;
 * without one the map refuses and offers the subscriptions, and neither sync dialog opens. The test purchases
 * of the billing stand-in do not open that gate (the app checks each purchase's signature against its own
 * key), so the upload dialog behind it is opened here directly.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationSyncTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void uploadAndDownloadAreRefusedWithoutASubscription() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // offers counts the menu items tried; each refusal adds one more SubscriptionListFragment, so
    // after the second item (download_menu) there must be 2.
    int offers = 0;
    for (int item : new int[] {R.id.upload_menu, R.id.download_menu, R.id.download_area_menu}) {
      map.actionToolbar.getMenu().performIdentifierAction(item, 0);
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(map.getString(R.string.pro_subscription_required), ShadowToast.getTextOfLatestToast());
      assertEquals(++offers, map.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SubscriptionListFragment).count());
      assertNull(map.getSupportFragmentManager().findFragmentByTag("ExportDigthemeDF"));
      assertNull(map.getSupportFragmentManager().findFragmentByTag("ExportStatusDialogFrg"));
      // Cleared so the next item's toast check sees only its own toast.
      ShadowToast.reset();
    }
  }

  @Test
  public void theUploadSignsInAgainAndSendsTheLocalRegistrations() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    signIn(map);
    saveGapahuk();

    ExportDigthemeDialog upload = new ExportDigthemeDialog();
    upload.show(map.getSupportFragmentManager(), "ExportDigthemeDF");
    await(() -> upload.closeButton != null && upload.closeButton.getVisibility() == View.VISIBLE);

    assertEquals(map.getString(R.string.export_finished), ShadowToast.getTextOfLatestToast());
    // The uploaded record is found in the local poi_form table.
    RegistrationsDao rows = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider("poi_form");
    try (Cursor row = rows.queryCursor(null, null)) {
      assertTrue(row.moveToFirst());
      // After upload the local record is marked reported = 1 and holds an externalid.
      assertEquals(1, row.getInt(row.getColumnIndexOrThrow("reported")));
      assertNotNull(row.getString(row.getColumnIndexOrThrow("externalid")));
    }
    // The saved point's state moves to ON_SERVER.
    assertEquals(SyncState.ON_SERVER, PointDao.getInstance().queryPoints("SELECT * FROM points", new String[0]).get(0).state);
  }

  @Test(timeout = 120000) // a database lock left held would block idle() past await's bound
  public void theDownloadBringsTheServerRecordsIntoTheLocalStore() throws Exception {
    StandIns.start();
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    signIn(map);
    // nanoTime makes the name unique, so the later scan cannot match a record left by an earlier
    // run.
    String name = "Bu " + System.nanoTime();
    save("32732124-b248-4507-abef-c4daef56c11b", "{\"poi_name\":\"" + name + "\",\"geom_wkt\":\"SRID=4326;POINT(10.7 59.95)\"}");

    ExportStatusFragment status = new ExportStatusFragment();
    status.setArguments(new android.os.Bundle());
    status.show(map.getSupportFragmentManager(), "ExportStatusDialogFrg");
    // The status dialog comes first, and its OK button opens the import fragment; the toast is
    // reset so the wait below sees only the import's toast.
    await(() -> status.okButton != null && status.okButton.getVisibility() == View.VISIBLE);
    ShadowToast.reset();
    status.okButton.performClick();
    await(() -> map.getSupportFragmentManager().findFragmentByTag("ImportDigthemeDF") != null);
    ImportDigthemeFragment download = (ImportDigthemeFragment) map.getSupportFragmentManager().findFragmentByTag("ImportDigthemeDF");
    java.util.List<String> ends = java.util.List.of(map.getString(R.string.import_finished), map.getString(R.string.import_failed));
    // Waiting for either end toast lets a failed import show up as a mismatch in the next
    // assertEquals rather than as an await timeout.
    await(() -> ShadowToast.getTextOfLatestToast() != null && ends.contains(ShadowToast.getTextOfLatestToast()));
    assertEquals(map.getString(R.string.import_finished), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, download.finishedButton.getVisibility());

    RegistrationsDao rows = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider("poi_form");
    boolean arrived = false;
    try (Cursor row = rows.queryCursor(null, null)) {
      while (row.moveToNext()) {
        // All rows are scanned, and |= keeps arrived true once one matches.
        arrived |= name.equals(row.getString(row.getColumnIndexOrThrow("poi_name")));
      }
    }
    assertTrue(arrived);
  }

  /** Signs in with the stand-in's user from the e-mail sign-in dialog. */
  static void signIn(MapActivity map) throws InterruptedException {
    LoginEmailDialog login = new LoginEmailDialog();
    login.show(map.getSupportFragmentManager(), "EmailLoginDlg");
    idle();
    login.emailField.setText("test@organisation.example");
    login.passwordField.setText("Passord123");
    login.signInButton.performClick();
    // A null mLoginTask is the sign that the sign-in task has finished.
    await(() -> login.mLoginTask == null);
  }

  /** Stores a new point of interest "Gapahuk" locally, as the point form saves it (not yet uploaded). */
  static void saveGapahuk() {
    Form pois = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("poi_form");
    // The form object comes from the shared metadata, so it is cleared first to keep values from
    // earlier use out of the saved record.
    pois.clearContent();
    pois.getField("poi_name").setValueText("Gapahuk");
    pois.setLocation(new GeoPoint(59.95, 10.70));
    ApplicationController.instance.getServiceRegistry().registrationsModel.saveNewGeometry(pois, true, false);
  }

  /** Stores a record in the stand-in as the signed-in user (the seed of the download). */
  private static void save(String theme, String data) throws Exception {
    // Posts the record as JSON with the current session id in the gm_session_id header, and
    // expects status 200 and a body containing "record".
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://dataservice.example/WebServices/client/DataView.asmx/Save").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json; UTF-8");
    c.setRequestProperty("gm_session_id", String.valueOf(ApplicationController.instance.getSettingsStore().currentSessionId));
    // data is inserted into the body as it is, so the caller must pass a JSON object.
    c.getOutputStream().write(("{\"theme_uuid\":\"" + theme + "\",\"data\":" + data + "}").getBytes("UTF-8"));
    assertEquals(200, c.getResponseCode());
    assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"record\""));
  }

  static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
    // Bounded at 1500 rounds of idle plus a 10 ms sleep, about 15 s of sleeping; afterwards one
    // last idle and the assertion, so a condition never met fails as an assertion instead of
    // hanging.
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      idle();
      Thread.sleep(10);
    }
    idle();
    assertTrue(done.getAsBoolean());
  }

  /**
   * Runs the tasks now queued on the main looper.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
