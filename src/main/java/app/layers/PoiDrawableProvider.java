/*
 * Builds and caches marker images for points of interest, keyed by type code. getPoiStyle checks
 * the cache and, on a miss, assembles an image from the metadata model. That is either a plain
 * marker from a drawable resource, a composed bitmap with tint, foreground icon and text label, or
 * an SVG asset rendered at 1.5 times the default size. drawMarker copies the chosen image's
 * bitmap, drawable and bounds onto a point, using mediaStyle for media points and defaultStyle
 * when no image can be built. cache, defaultStyle and mediaStyle must be set before use.
 */
package app.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.markers.Poi;
import app.markers.PoiImage;
import app.markers.PoiMarkerFactory;

import java.util.Hashtable;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.MetadataModel;

public final class PoiDrawableProvider extends PoiMarkerFactory {
    /**
     * Maps a type code, autoboxed to Integer, to its PoiImage; a null result is never stored, so a
     * failed build is tried again on the next call.
     */
    public Hashtable cache;
    /**
     * Fallback image; its bounds also size the SVG images, so it must be non-null before any SVG
     * type is requested.
     */
    public PoiImage defaultStyle;
    public PoiImage mediaStyle;

    /**
     * Returns null for negative codes and for codes without a drawable resource; otherwise every
     * point of the same type shares one PoiImage object.
     */
    public final PoiImage getPoiStyle(int poiType) {
        if (poiType < 0) {
            return null;
        }
        PoiImage poiImage = (PoiImage) this.cache.get(poiType);
        if (poiImage == null) {
            MetadataModel metadata = ApplicationController.instance.getServiceRegistry().metadata;
            DrawingRule drawingRuleByPoiType = metadata.getDrawingRule(poiType);
            // Resource path; also taken when the type has no drawing rule.
            if (drawingRuleByPoiType == null || !drawingRuleByPoiType.isDrawableSVG) {
                String textForCode = metadata.getTextForCode(poiType);
                Integer colorForCode = metadata.getColorForCode(poiType);
                Integer textColorForCode = metadata.getTextColorForCode(poiType);
                Integer drawableForCode = metadata.getDrawableForCode(poiType);
                Integer fgDrawableForCode = metadata.getFgDrawableForCode(poiType);
                Integer fgColorForCode = metadata.getFgColorForCode(poiType);
                if (drawableForCode == null) {
                    Log.e("PoiDrawableProvider", "Could not find drawable for code " + poiType);
                    return null;
                }
                // With no label, tint or foreground icon, the factory's plain marker is enough.
                if (textForCode == null && colorForCode == null && fgDrawableForCode == null) {
                    poiImage = PoiMarkerFactory.createMarker(ApplicationController.instance.getApplicationContext(), drawableForCode);
                } else {
                    Context applicationContext = ApplicationController.instance.getApplicationContext();
                    int intValue = drawableForCode.intValue();
                    PoiImage poiImage2 = new PoiImage();
                    Drawable drawable = applicationContext.getResources().getDrawable(intValue);
                    // The canvas is 2 px wider and taller than the drawable's intrinsic size, and
                    // the drawable is stretched to fill it. Bounds are centred on the anchor, e.g.
                    // a 24×24 drawable gives a 26×26 bitmap with bounds (-13,-13,13,13).
                    int intrinsicWidth = drawable.getIntrinsicWidth() + 2;
                    int intrinsicHeight = drawable.getIntrinsicHeight() + 2;
                    int i = intrinsicWidth / 2;
                    int i2 = intrinsicHeight / 2;
                    poiImage2.bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                    poiImage2.bounds = new Rect(-i, -i2, i, i2);
                    Canvas canvas = new Canvas(poiImage2.bitmap);
                    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                    if (colorForCode != null) {
                        // MULTIPLY colours the drawable while keeping its shading; the filter is
                        // cleared after drawing so the drawable object does not keep the tint.
                        drawable.setColorFilter(colorForCode.intValue(), PorterDuff.Mode.MULTIPLY);
                    }
                    drawable.draw(canvas);
                    drawable.clearColorFilter();
                    if (fgDrawableForCode != null && fgDrawableForCode.intValue() > 0) {
                        int fgDrawableId = fgDrawableForCode;
                        Object lock = androidx.core.content.ContextCompat.class;
                        Drawable b = androidx.core.content.ContextCompat.getDrawable(applicationContext, fgDrawableId);
                        if (b != null) {
                            if (fgColorForCode != null) {
                                androidx.core.graphics.drawable.DrawableCompat.wrap(b);
                                androidx.core.graphics.drawable.DrawableCompat.setTint(b, fgColorForCode);
                            }
                            int i3 = this.width;
                            // The foreground icon is inset by the inherited width field on every
                            // side, e.g. width 4 on a 26 px bitmap draws it from 4 to 22.
                            b.setBounds(i3, i3, intrinsicWidth - i3, intrinsicHeight - i3);
                            b.draw(canvas);
                        } else {
                            Log.e("PoiDrawableProvider", "Could not find fgDrawable with id " + fgDrawableForCode);
                        }
                    }
                    if (textForCode != null && textForCode.length() > 0) {
                        // Text size is half the height plus a quarter of that, e.g. half height 13
                        // gives 16 px. The label is centred horizontally at i, and its baseline
                        // sits half the text height below the centre so it appears vertically
                        // centred; the default colour is opaque black.
                        int i4 = i2 + (i2 / 4);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        if (textColorForCode != null) {
                            paint.setColor(textColorForCode.intValue());
                        } else {
                            paint.setColor(0xFF000000);
                        }
                        paint.setAntiAlias(true);
                        paint.setTextSize((float) i4);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setFakeBoldText(true);
                        Rect rect = new Rect();
                        paint.getTextBounds(textForCode, 0, textForCode.length(), rect);
                        canvas.drawText(textForCode, (float) i, (float) ((rect.height() / 2) + i2), paint);
                    }
                    poiImage2.drawable = new BitmapDrawable(applicationContext.getResources(), poiImage2.bitmap);
                    poiImage2.drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                    poiImage = poiImage2;
                }
            } else {
                Context context = this.context;
                String drawable2 = drawingRuleByPoiType.getDrawable();
                // SVG images are 1.5 times the default marker's bounds, truncated to int, e.g.
                // 26×26 becomes 39×39.
                int width = (int) (((double) this.defaultStyle.bounds.width()) * 1.5d);
                int height = (int) (((double) this.defaultStyle.bounds.height()) * 1.5d);
                PoiImage poiImage3 = new PoiImage();
                try {
                    int i5 = width / 2;
                    int i6 = height / 2;
                    poiImage3.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    poiImage3.bounds = new Rect(-i5, -i6, i5, i6);
                    Canvas canvas2 = new Canvas(poiImage3.bitmap);
                    // The SVG is rendered at its own picture size first, then scaled into the
                    // target bitmap.
                    com.caverock.androidsvg.SVG load = com.caverock.androidsvg.SVG.getFromAsset(context.getAssets(), drawable2);
                    Picture picture = load.renderToPicture();
                    Bitmap createBitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                    load.renderToCanvas(new Canvas(createBitmap));
                    canvas2.drawBitmap(createBitmap, new Rect(0, 0, createBitmap.getWidth() - 1, createBitmap.getHeight() - 1), new Rect(0, 0, width, height), null);
                    poiImage3.drawable = new BitmapDrawable(context.getResources(), poiImage3.bitmap);
                    poiImage3.drawable.setBounds(0, 0, width, height);
                } catch (Exception e) {
                    Log.e("PoiDrawableProvider", "Could not read SVG for " + drawable2, e);
                    poiImage3 = this.defaultStyle;
                }
                // When the SVG failed to load, the default style is cached, so the asset is not read
                // again for this type.
                poiImage = poiImage3;
            }
            this.cache.put(poiType, poiImage);
        }
        return poiImage;
    }

    @Override
    public final void drawMarker(Poi poi) {
        if (!poi.description.equals("Media")) {
            // The point's order field serves as the type code.
            PoiImage style = getPoiStyle(poi.order);
            if (style == null) {
                // When no image can be built for the type, the default marker is used.
                PoiImage poiImage = this.defaultStyle;
                Drawable drawable = poiImage.drawable;
                poi.bounds = poiImage.bounds;
                poi.drawable = drawable;
                poi.bitmap = poiImage.bitmap;
                return;
            }
            Drawable drawable2 = style.drawable;
            poi.bounds = style.bounds;
            poi.drawable = drawable2;
            poi.bitmap = style.bitmap;
            return;
        }
        // Points described as "Media" always use mediaStyle, which must be set.
        PoiImage poiImage2 = this.mediaStyle;
        poi.bitmap = poiImage2.bitmap;
        poi.drawable = poiImage2.drawable;
        poi.bounds = poiImage2.bounds;
    }
}
