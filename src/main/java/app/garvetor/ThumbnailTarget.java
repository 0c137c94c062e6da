/*
 * Glide target that loads into image and, once the bitmap arrives, starts a further step on
 * targetView before hiding the placeholder.
 */
package app.garvetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.PhotoBlur;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import no.soldetec.ApplicationController;

/**
 * Shows the loaded bitmap, hands it on to a second view and hides the placeholder.
 */
public final class ThumbnailTarget extends BitmapImageViewTarget {
    public final ImageView placeholder;
    public final ImageView image;
    public final ImageView targetView;

    public ThumbnailTarget(ImageView placeholder, ImageView image, ImageView selectTarget) {
        super(image);
        this.placeholder = placeholder;
        this.image = image;
        this.targetView = selectTarget;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition transition) {
        super.setResource(resource);
        // The bitmap is set on image twice, once through the base setter and once directly.
        image.setImageBitmap(resource);

        Context context = ApplicationController.instance.getApplicationContext();
        final View v = new View(context);
        v.setTag("c");

        // A PhotoBlur built with 1, the application context and the bitmap are assigned to a
        // ZoomTransform, which is then run with targetView.
        PhotoBlur config = new PhotoBlur(1);
        com.bumptech.glide.ZoomTransform loader = new com.bumptech.glide.ZoomTransform();
        loader.f = context;
        loader.g = resource;
        loader.h = config;
        loader.e = false;
        loader.f(targetView);

        // This runs last, so if the call above throws, the placeholder stays visible.
        placeholder.setVisibility(View.GONE);
    }
}
