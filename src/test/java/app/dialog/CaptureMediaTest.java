/*
 * Goes from the map's "+" menu to the photo option, fills the capture dialog's comment and answers
 * the camera intent by writing a small JPEG where the intent's output Uri points. After the
 * activity resumes, it saves the dialog and checks the single Media row and its point.
 * FileRootsTest clears the FileProvider root cache around the test. The main looper is idled after
 * each click so dialogs and fragments exist before the next step reads them.
 */
package app.dialog;

import static no.soldetec.norgeskart.Views.showing;
import static no.soldetec.norgeskart.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import app.mapbuttons.MapActionButton;
import app.markers.Poi;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.MapActivity;
import no.soldetec.norgeskart.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** "+" → "Photo or video": take a photo, answer the camera with a JPEG, save it as a Media registration. */
@RunWith(RobolectricTestRunner.class)
public class CaptureMediaTest extends FileRootsTest {

  @Test
  public void aPhotoFromThePlusMenuIsStoredAsAMediaRow() throws Exception {
    ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
    MapActivity map = controller.get();
    idle();
    // The "+" button is found by type in the decor view; its menu is read from plus.menu after the
    // click.
    MapActionButton plus = find(map.getWindow().getDecorView(), MapActionButton.class);
    plus.performClick();
    idle();
    showing(plus.menu, map.getString(R.string.tool_image_video)).performClick();
    idle();

    Dialog capture = captureDialog(map);
    ((EditText) capture.findViewById(R.id.commentTV)).setText("Utsikt");
    capture.findViewById(R.id.takePictureButton).performClick();
    idle();

    ShadowActivity.IntentForResult camera = shadowOf(map).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    // The request code the map uses for the camera, checked as it stands.
    assertEquals(20001, camera.requestCode);
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The camera writes the photo where EXTRA_OUTPUT points: the app's images directory.
    File photo = new File(new File(map.getExternalFilesDir(null), "images"), output.getLastPathSegment());
    // An 8×8 bitmap compressed as JPEG at quality 90 is enough to leave a non-empty image file at
    // the path the camera would have written.
    try (OutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // The result intent is empty: with EXTRA_OUTPUT the photo is found at the output Uri, not in
    // returned data.
    shadowOf(map).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    // Pause then resume, as when the camera activity returns, before the dialog is read again.
    controller.pause().resume();
    idle();

    // Fetched again by tag after the resume; the comment typed before the camera opened must still
    // be there.
    capture = captureDialog(map);
    assertEquals("Utsikt", ((EditText) capture.findViewById(R.id.commentTV)).getText().toString());
    capture.findViewById(R.id.waypointdialog_ok).performClick();
    idle();

    RegistrationsDao media = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getTable("Media");
    try (Cursor row = media.queryCursor(null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals(1, row.getCount());
      File file = new File(row.getString(row.getColumnIndexOrThrow("file_path")));
      assertTrue(file.getPath(), file.isFile());
      assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime")));
      assertEquals(file.getName(), row.getString(row.getColumnIndexOrThrow("name")));
      // file_size is stored as text, so it is compared with the file's length turned into a
      // string.
      assertEquals(String.valueOf(file.length()), row.getString(row.getColumnIndexOrThrow("file_size")));
      assertEquals("Utsikt", row.getString(row.getColumnIndexOrThrow("comment")));
      // The row's shapeid must name a stored point, so saving the photo also stores a point for
      // it.
      ArrayList<Poi> points = PointDao.getInstance().queryPoints("SELECT * FROM points WHERE _id = ?",
          new String[] {row.getString(row.getColumnIndexOrThrow("shapeid"))});
      assertEquals(1, points.size());
    }
  }

  /**
   * Fails the test when no fragment carries the capture dialog's tag; otherwise returns its
   * dialog.
   */
  private static Dialog captureDialog(MapActivity map) {
    DialogFragment f = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("CaptureMediaDialogFrgm");
    assertNotNull(f);
    return f.getDialog();
  }

  private static void idle() {
    // Runs every task due on the main looper, so posted UI work is done before the next step.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
