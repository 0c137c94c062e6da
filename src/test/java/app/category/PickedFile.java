package app.category;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The device's document picker: a file it hands back as a content:// uri with its name and size. */
public class PickedFile extends ContentProvider {
  static final String AUTHORITY = "picked.documents";
  /** Documents made for the app to save into, by name: the file of this machine each one is written to. */
  public static final Map<String, File> SAVED = new HashMap<>();

  /** Writes {@code text} as a picked document named {@code name}; its uri. */
  static Uri of(String name, String text) throws Exception {
    Robolectric.setupContentProvider(PickedFile.class, AUTHORITY);
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
    dir.mkdirs();
    Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
    // The stream comes straight from the file (a ParcelFileDescriptor can't be closed on this JVM).
    File file = new File(dir, name);
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
      try {
        return new FileInputStream(file);
      } catch (FileNotFoundException e) {
        throw new IllegalStateException(e);
      }
    });
    return uri;
  }

  private File file(Uri uri) {
    File saved = SAVED.get(uri.getLastPathSegment());
    return saved != null ? saved : new File(new File(getContext().getFilesDir(), "picked"), uri.getLastPathSegment());
  }

  @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override public boolean onCreate() {
    return true;
  }

  @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
    MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
    c.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
    return c;
  }

  @Override public String getType(Uri uri) {
    return null;
  }

  @Override public Uri insert(Uri uri, ContentValues v) {
    return null;
  }

  @Override public int delete(Uri uri, String s, String[] a) {
    return 0;
  }

  @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
    return 0;
  }
}
