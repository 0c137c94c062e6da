/*
 * Glide bitmap target bound to the trip view's photo ImageView.
 */
package app.garvetor;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import no.soldetec.norgeskart.ui.views.BriviMexTripView;

public final class BriviMexPhotoTarget extends BitmapImageViewTarget {
    // Every variant shows the photo the same way
    public final int variant;
    public final BriviMexTripView view;

    public BriviMexPhotoTarget(BriviMexTripView view, int variant) {
        super(view.getPhotoImageView());
        this.variant = variant;
        this.view = view;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition transition) {
        // The base setter fills the ImageView first, then the trip view receives the same bitmap
        // through setPhoto.
        super.setResource(resource);
        view.setPhoto(resource);
    }
}
