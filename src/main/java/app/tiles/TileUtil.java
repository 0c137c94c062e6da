/*
 * Static helpers that write tile bitmaps as WebP files into a directory and read them back into
 * Tile objects. Reading hands decoding and stream closing to Tile.loadFromStream. Writing returns
 * the written File, or null when nothing was saved.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.map.MapLayer;
import app.support.MultiPurposeHelper;

public abstract class TileUtil {

  /**
   * Guards only directory creation in saveTileToFile; the file writes themselves run outside it.
   */
  public final static MultiPurposeHelper fileLock = new MultiPurposeHelper(20);

  public static float bytesToMegabytes(long bytes) {
    // Example: 1048576 bytes gives 1.0.
    return bytes / 1024f / 1024.0F;
  }

  public static void loadTileFromFile(MapLayer layer, Tile tile, File file) {
    FileInputStream fis = null;
    // A missing file leaves the tile untouched and logs nothing.
    if (!file.exists()) return;
    try {
      fis = new FileInputStream(file);
      if (fis.available() > 0) {
        // available() serves as the file size, and an empty file is logged rather than decoded.
        tile.fileSize = fis.available();
        tile.loadFromStream(layer, fis);
      } else {
        Log.e("TileUtil", "File exists, but no bytes available " + tile.key);
      }
    } catch (Exception e) {
      Log.e("TileUtil", "Exception while reading file " + file.getPath());
    } finally {
      try {
        if (fis != null)
          fis.close();
      } catch (IOException ioe) {
      }
    }
  }

  /**
   * saveKey is the target directory, and the tile key becomes the file name.
   */
  public static File saveTileToFile(File saveKey, Tile tile) {
    synchronized (fileLock) {
      if (!saveKey.exists()) {
        if (!saveKey.mkdirs()) {
          Log.e("TileUtil", "Could not create dir " + saveKey.getAbsolutePath());
        }
      }
    }
    File file = new File(saveKey, tile.key);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      if (tile.bitmap != null) {
        // Lossless WebP on API 30 and above, otherwise WebP at quality 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          tile.bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, fos);
        } else {
          tile.bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
        }
        fos.flush();
        // fileSize is read from the file after flushing.
        tile.fileSize = (int) file.length();
      } else {
        // A null bitmap makes the method return null.
        file = null;
      }
    } catch (Exception e) {
      Log.e("TileUtil", "Exception during write of image file " + file.getAbsolutePath(), e);
      try {
        // A failed write removes the partial file and the method returns null.
        file.delete();
      } catch (Exception e1) {
      }
      file = null;
    } finally {
      if (fos != null) {
        try {
          fos.close();
          fos = null;
        } catch (IOException e) {
          Log.e("TileUtil", "Could not close fos " + saveKey.getAbsolutePath());
        }
      }
    }
    return file;
  }
}
