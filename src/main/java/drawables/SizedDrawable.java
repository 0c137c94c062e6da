package drawables;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

/**
 * Wraps a drawable and reports the given pixel size as its intrinsic width and height
 *
 */
public final class SizedDrawable extends DrawableWrapperCompat {
    public final int width;
    public final int height;

    /**
     * The given sizes are reported as-is by both intrinsic getters, whatever the wrapped
     * drawable's own size is.
     */
    public SizedDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    @Override
    public final int getIntrinsicHeight() {
        return height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return width;
    }
}
