/*
 * Writes a dated folder holding one poi_form JSON file under the external storage's registrations
 * folder, then opens the import screen from the map's menu. It first presses import without
 * choosing a folder, then picks the dated folder in the chooser dialog and imports. The screen is
 * built from the intent the map started, so it gets the extras the menu set. The success toast is
 * awaited in a loop with short sleeps, then the poi_form table is read back.
 */
package app.gpx;

import static no.soldetec.norgeskart.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import app.storage2.RegistrationsDao;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.ImportRegistrationsActivity;
import no.soldetec.norgeskart.TileWork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registrations are imported from a dated folder on the device, chosen in the folder chooser of the
 * screen that the map menu opens; a folder whose name is no date is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRegistrationsTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theRegistrationsOfAChosenDatedFolderAreStored() throws Exception {
    File registrations = new File(Environment.getExternalStorageDirectory(), "Norgeskart/registrations");
    File dated = new File(registrations, "2026-06-01_10_30_00");
    dated.mkdirs();
    Files.write(new File(dated, "poi_form.json").toPath(),
        "[{\"poi_name\":\"Bu\",\"poi_description\":\"Ved bekken\"}]".getBytes(StandardCharsets.UTF_8));
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    map.actionToolbar.getMenu().performIdentifierAction(R.id.import_registrations_menu, 0);
    // Robolectric does not launch started activities, so the map's started intent is taken from
    // the shadow and the screen is built from it.
    ImportRegistrationsActivity screen = Robolectric.buildActivity(ImportRegistrationsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();

    // Import pressed before a dated folder is chosen must be refused with the toast checked below.
    screen.findViewById(R.id.importRegistrationsButton).performClick(); // the folder shown first is no dated one
    assertEquals("Du må velge en registrerings katalog", ShadowToast.getTextOfLatestToast());

    screen.findViewById(R.id.directoryButton).performClick();
    AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView folders = find(chooser.getWindow().getDecorView(), ListView.class);
    // Idling lets the chooser's list fill in before its items are read.
    idle();
    // Rows are matched by folder name rather than position; the dated folder's row is clicked to
    // select it.
    for (int i = 0; i < folders.getCount(); i++) {
      if (dated.getName().equals(((File) folders.getItemAtPosition(i)).getName())) {
        folders.performItemClick(folders.getChildAt(i), i, i);
      }
    }
    // The positive button confirms the chosen folder, which the screen then shows in pathView.
    chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(dated.getAbsolutePath(), screen.pathView.getText().toString());
    screen.findViewById(R.id.importRegistrationsButton).performClick();
    // Up to 500 rounds of a 10 ms sleep and an idle, about 5 s, until the toast for one imported
    // registration appears.
    for (int i = 0; i < 500 && !"1 registreringer importert".equals(ShadowToast.getTextOfLatestToast()); i++) {
      Thread.sleep(10);
      idle();
    }

    assertEquals("1 registreringer importert", ShadowToast.getTextOfLatestToast());
    try (Cursor row = RegistrationsDao.getDao("poi_form").queryCursor(null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals("Bu", row.getString(row.getColumnIndexOrThrow("poi_name")));
      assertEquals("Ved bekken", row.getString(row.getColumnIndexOrThrow("poi_description")));
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
