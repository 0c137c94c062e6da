package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.markers.Poi;
import app.storage2.PointDao;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import registration.RegistrationsModel;

/**
 * "delete all objects" (DeleteObjectsDialog, run before a registrations download; the download is
 * gated, so the dialog is opened here as the download opens it) empties the stored registrations.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteObjectsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void deleteAllEmptiesTheRegistrationsAndCloses() throws Exception {
    Poi varde = MyDataTest.addPoint("Varde");
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    RegistrationsModel.showDeleteAllDialog(map, null, false, true, false);
    for (int i = 0; i < 300 && (map.getSupportFragmentManager().findFragmentByTag("DeleteAllDialogFragment") != null
        || PointDao.getInstance().findById(varde.id) != null); i++) { // the points go on the map's worker thread
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertNull(map.getSupportFragmentManager().findFragmentByTag("DeleteAllDialogFragment"));
    assertNull(PointDao.getInstance().findById(varde.id));
    assertEquals(0, PointDao.getInstance().queryPoints("SELECT * FROM points WHERE datatable = ?", new String[] {"poi_form"}).size());
  }
}
