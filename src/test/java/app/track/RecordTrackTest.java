/*
 * Records and saves a track through the map's UI. hostTracker grants location and notification
 * permissions, turns on GPS and makes bindService return the binder of a created TrackerService;
 * it must run before the map is built. After "Record track" and the start dialog, the test
 * delivers the recorded start intent to the service by hand, simulates four fixes and taps "Save"
 * to open the track form. The form's fields are filled and submitted. The test then checks that
 * recording has stopped and that the track, its points, its category and its form values are in
 * the local database.
 */
package app.track;

import org.junit.After;
import no.soldetec.norgeskart.TileWork;
import no.soldetec.norgeskart.Views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import java.time.Duration;
import app.callback2.TrackerModel;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.DialogFragment;
import app.layers.LayerCatalog;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import java.util.List;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tracker.TrackerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Record a GPS track with the "+" menu, then save it with a name, a description and a category. */
@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void recordsFixesAndSavesTheNamedTrack() {
    Application app = RuntimeEnvironment.getApplication();
    LocationManager locations = app.getSystemService(LocationManager.class);
    // Set up before the activity exists, so the binder is already registered when the map binds to
    // TrackerService.
    ServiceController<TrackerService> service = hostTracker();

    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    tap(map, "Record track");
    DialogFragment settings = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("StartTrackingDialogFragment");
    assertNotNull(settings);
    settings.getDialog().findViewById(R.id.startButton).performClick();
    idle();
    // Robolectric only records started services, so the start intent is taken here and delivered
    // with startCommand, using flags 0 and start id 1.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(TrackerService.class.getName(), started.getComponent().getClassName());
    service.withIntent(started).startCommand(0, 1);

    // Four fixes along a line: the first is stored as it comes, then the smoothed middle of each three.
    long now = System.currentTimeMillis();
    for (int i = 0; i < 4; i++) {
      // The fixes run from 59.900, 10.700 at 100 m to 59.903, 10.703 at 103 m, each 5 s later than
      // the last.
      fix(locations, 59.90 + i * 0.001, 10.70 + i * 0.001, 100 + i, now + i * 5000);
    }
    tap(map, "Save");
    DialogFragment form = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("LineDialogFragment");
    assertNotNull("the track form", form);
    View dialog = form.getDialog().getWindow().getDecorView();
    ((TextInputLayout) dialog.findViewById(R.id.nameTV)).getEditText().setText("Morning walk");
    ((TextInputLayout) dialog.findViewById(R.id.descriptionTV)).getEditText().setText("Round the lake");
    Spinner category = dialog.findViewById(R.id.categorySpinner);
    // The last category is picked, and its code is expected later as the saved track's sort order.
    category.setSelection(category.getCount() - 1);
    int categoryCode = ((CodelistEntry) category.getSelectedItem()).getCode();
    dialog.findViewById(R.id.registerButton).performClick();
    idle();

    // Recording has stopped, and the local database holds the track, its points and its form.
    assertNull(TrackerModel.getInstance().currentTrack);
    LayerCatalog registry = ApplicationController.instance.getServiceRegistry();
    List<BaseTrack> tracks = ((TrackDao) registry.getTable("tracks")).getTracksForTable(true, "track_form", null);
    assertEquals(1, tracks.size());
    // Only at least two points are required, since the four fixes are not stored one to one.
    assertTrue(tracks.get(0).getPointCount() >= 2);
    assertEquals(categoryCode, tracks.get(0).getSortOrder());
    Form saved = registry.forms.getFormFromTableName("track_form");
    // The form is filled from the stored registration with the track's id; the call must report
    // success before its fields are read.
    assertTrue(((RegistrationsDao) registry.getDaoByName("track_form")).populateFormByShapeId(saved, tracks.get(0).trackId));
    assertEquals("Morning walk", saved.getField("track_name").getValueText());
    assertEquals("Round the lake", saved.getField("track_description").getValueText());
  }

  /**
   * Location allowed and the GPS on; the device hosts the tracker service: bindService hands the app the
   * service's binder.
   */
  public static ServiceController<TrackerService> hostTracker() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // create runs only onCreate; onBind(null) then supplies the binder that the shadow returns for
    // this component.
    ServiceController<TrackerService> service = Robolectric.buildService(TrackerService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerService.class), service.get().onBind(null));
    return service;
  }

  public static void fix(LocationManager locations, double lat, double lon, double alt, long time) {
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setAltitude(alt);
    l.setAccuracy(5);
    l.setTime(time);
    // The elapsed realtime comes from the shadow clock, so the fix carries a monotonic timestamp
    // as well as the wall time passed in.
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locations).simulateLocation(l);
    // Each fix advances the looper five seconds, which matches the 5 s spacing of the fix times in
    // the recording test.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tap(MapActivity map, String text) {
    // Looks up a view showing the text in the window; the assert names the text when nothing is
    // found, and performClick must report that the click was handled.
    View v = Views.showing(map.getWindow().getDecorView(), text);
    assertNotNull(text, v);
    assertTrue(v.performClick());
    idle();
  }

}
