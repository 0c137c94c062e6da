/*
 * Writes an 8×6 JPEG into the app's external "images" folder and registers it as a Media form
 * entry at the map centre. It then taps the map to select that entry and checks that the selection
 * card shows the photo as a clickable bitmap. A click on the bitmap must start an ACTION_VIEW
 * intent for image/jpeg, whose content URI has the app's ".provider" authority and ends in the
 * photo's file name.
 */
package app.map.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.dialog.FileRootsTest;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.MapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A photo registration tapped on the map shows its image on the card, and a tap on the image
 * hands the photo to an image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationImageTest extends FileRootsTest {

  @Test
  public void aPhotosCardShowsItsImageAndOpensItInAViewer() throws Exception {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    // The photo sits under getExternalFilesDir(null)/images. The viewer URI checked below is
    // expected to reach it through the package's ".provider" authority.
    File photo = new File(new File(map.getExternalFilesDir(null), "images"), "utsikt.jpg");
    photo.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(photo)) {
      // Any small bitmap is enough here, as long as it is saved as a real JPEG so the card can
      // decode it.
      Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    Form media = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("Media");
    // The Media form comes from the shared service registry, so its earlier content is cleared
    // before this entry's fields are set.
    media.clearContent();
    media.getField("file_path").setFilePath(photo.getAbsolutePath());
    media.getField("comment").setValueText("Utsikt");
    media.setLocation(map.mapView.getMapCenterLatLon());
    // The entry is saved at the map centre, which is where the tap on the centre below lands.
    ApplicationController.instance.getServiceRegistry().registrationsModel.saveNewGeometry(media, false, false);
    idle();

    // A tap away from the centre comes first, then tapOnCentre. Its result is compared with
    // View.VISIBLE, the state the selection card must reach.
    MapSelectionTest.tap(map.mapView, 20, 20);
    assertEquals(View.VISIBLE, MapSelectionTest.tapOnCentre(map));
    ImageView image = shownImage(map.selectionView);
    assertNotNull(image);
    image.performClick();

    Intent viewer = shadowOf(map).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("image/jpeg", viewer.getType());
    assertEquals(map.getPackageName() + ".provider", viewer.getData().getAuthority());
    // The URI's last segment is the file name, "utsikt.jpg", not the absolute path.
    assertEquals(photo.getName(), viewer.getData().getLastPathSegment());
  }

  /** The image the card shows (a bitmap, not an icon). */
  private static ImageView shownImage(View v) {
    if (v instanceof ImageView && v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE
        && ((ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
      return (ImageView) v;
    }
    // The instanceof test in the loop condition makes a plain View end the search with no children
    // visited.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      ImageView found = shownImage(((ViewGroup) v).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
