package com.bumptech.glide;

/**
 * Holder of the map's zoom transform: f the scale (a Float), g the translation (a Point), h the
 * matrix that maps drawn points to the screen, e whether a zoom or pan is still under way.
 */
public final class ZoomTransform {
    public boolean e;
    public Object f;
    public Object g;
    public Object h;

    public ZoomTransform() {
    }

    public ZoomTransform(Object f, Object g, Object h) {
        this.f = f;
        this.g = g;
        this.h = h;
    }

    /**
     * Also the drawer of a blurred photo: f the context, g the photo (a Bitmap), h how to blur it
     * (androidx.recyclerview.widget.PhotoBlur), e whether to blur off the main thread (always false
     * here); the blurred photo goes into the view.
     */
    public void f(android.widget.ImageView view) {
        android.graphics.Bitmap blurred = ((androidx.recyclerview.widget.PhotoBlur) h).blur((android.graphics.Bitmap) g);
        view.setImageDrawable(new android.graphics.drawable.BitmapDrawable(((android.content.Context) f).getResources(), blurred));
    }
}
