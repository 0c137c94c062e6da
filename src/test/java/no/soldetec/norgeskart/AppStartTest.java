/*
 * Checks the app's start under Robolectric: the application the runner builds from the manifest
 * must already have made both notification channels and a single shared registry, and only then is
 * the launcher activity built.
 */
package no.soldetec.norgeskart;

import org.junit.After;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import app.layers.LayerCatalog;
import notifications.NotificationChannels;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, as Android does it: the manifest's application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void startMakesTheChannelsAndOneRegistryThenOpensTheMap() {
    // RuntimeEnvironment gives back the application Robolectric created, so its start-up has
    // already run when the test body begins.
    ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    assertNotNull(notifications.getNotificationChannel(NotificationChannels.TRACKER_CHANNEL_ID));
    assertNotNull(notifications.getNotificationChannel(NotificationChannels.TILE_DOWNLOAD_CHANNEL_ID));

    LayerCatalog registry = app.getServiceRegistry();
    // The getter and the static instance field must give the same object, so the registry is made
    // once and shared.
    assertSame(registry, ApplicationController.instance.getServiceRegistry());
    assertNotNull(registry.metadata.getCodelist("PoiCategory"));
    assertTrue(registry.trackLayers.size() > 0);

    // setup() takes the activity through create, start, resume and visible, so mapView must exist
    // by then.
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    assertNotNull(map.mapView);
  }
}
