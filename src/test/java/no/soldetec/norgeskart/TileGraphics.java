package no.soldetec.norgeskart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's drawing of tile pixels, for tests that look at them. Robolectric's default graphics
 * (the only ones it has on every machine) keep a decoded image's pixels, but hand back a blank
 * bitmap for a decoded region and draw nothing of one bitmap into another. These two do both for
 * real, as the map's 512-pixel layers need: the region is decoded out of the whole image, and a
 * bitmap drawn into a bitmap's canvas has its pixels copied over (nearest pixel when scaled).
 */
public final class TileGraphics {

  private TileGraphics() {}

  @Implements(BitmapRegionDecoder.class)
  public static class RegionDecoder {

    private byte[] image;

    @Implementation
    protected static BitmapRegionDecoder newInstance(byte[] data, int offset, int length, boolean shareable) {
      BitmapRegionDecoder decoder = Shadow.newInstanceOf(BitmapRegionDecoder.class);
      ((RegionDecoder) Shadow.extract(decoder)).image = Arrays.copyOfRange(data, offset, offset + length);
      return decoder;
    }

    @Implementation
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
      Bitmap whole = BitmapFactory.decodeByteArray(image, 0, image.length);
      int[] pixels = new int[rect.width() * rect.height()];
      whole.getPixels(pixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
      return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }
  }

  @Implements(Canvas.class)
  public static class BitmapCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
      super.drawBitmap(bitmap, src, dst, paint);
      Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
      if (target == null || !target.isMutable()) {
        return;
      }
      Rect from = src != null ? src : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      for (int y = Math.max(dst.top, 0); y < Math.min(dst.bottom, target.getHeight()); y++) {
        for (int x = Math.max(dst.left, 0); x < Math.min(dst.right, target.getWidth()); x++) {
          int sx = from.left + (x - dst.left) * from.width() / dst.width();
          int sy = from.top + (y - dst.top) * from.height() / dst.height();
          if (sx < bitmap.getWidth() && sy < bitmap.getHeight() && bitmap.getPixel(sx, sy) != 0) {
            target.setPixel(x, y, bitmap.getPixel(sx, sy));
          }
        }
      }
    }
  }
}
