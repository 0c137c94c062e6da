package app.garvetor;

import android.graphics.Bitmap;

import app.images.ImageTarget;
import no.soldetec.norgeskart.ui.views.GarveTorDestinationView;

public final class GarveTorPhotoTarget extends ImageTarget {
    // Every variant shows the photo the same way
    public final int variant;
    public final GarveTorDestinationView view;

    public GarveTorPhotoTarget(GarveTorDestinationView view, int variant) {
        super(view.getPhotoImageView());
        this.variant = variant;
        this.view = view;
    }

    @Override
    public final void onResourceReady(Object resource) {
        Bitmap bitmap = (Bitmap) resource;
        super.setResource(bitmap);
        view.setPhoto(bitmap);
    }
}
