/*
 * An LruCache of bitmaps by string key whose entries are counted in kilobytes, so the limit passed
 * to the constructor is a kilobyte total.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {

  public BitmapLruCache(final int sizeMb) {
    super(sizeMb);
  }

  @Override
  public final void entryRemoved(final boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue) {
  }

  @Override
  public final int sizeOf(final String key, final Bitmap value) {
    // Example: a 256×256 ARGB_8888 bitmap has 262144 bytes and counts as 256.
    return value.getByteCount() / 1024;
  }
}
