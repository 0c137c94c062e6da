/*
 * Glide target that shows a loaded bitmap in one photo view and then hides a separate loading
 * placeholder. The constructor hands the photo view to BitmapImageViewTarget and keeps both views
 * plus a variant. onResourceReady branches on the variant, yet each branch runs the same three
 * steps.
 */
package app.garvetor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public final class SingleViewThumbnailTarget extends BitmapImageViewTarget {

    public final ImageView loadingView;
    public final ImageView photoView;
    public final int variant;

    public SingleViewThumbnailTarget(ImageView imageViewLoading, ImageView imageView, int variant) {
        // The photo view is the view Glide loads into and takes the request size from.
        super(imageView);
        this.variant = variant;
        this.loadingView = imageViewLoading;
        this.photoView = imageView;
    }

    /**
     * Overriding without calling super skips the Transition, so the bitmap appears without an
     * animation.
     */
    @Override
    public final void onResourceReady(Bitmap object, Transition transition) {
        ImageView imageView = this.photoView;
        final ImageView imgLoadingView = this.loadingView;
        int i = variant;
        switch (i) {
            case 0:
            default:
                switch (i) {
                    case 0: {
                        // setResource puts the bitmap into the target view, which is photoView.
                        setResource(object);
                        imageView.setImageBitmap(object);
                        // Gone, so the placeholder also stops taking layout space.
                        imgLoadingView.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        setResource(object);
                        imageView.setImageBitmap(object);
                        imgLoadingView.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            case 1:
                switch (i) {
                    case 0: {
                        setResource(object);
                        imageView.setImageBitmap(object);
                        imgLoadingView.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        setResource(object);
                        imageView.setImageBitmap(object);
                        imgLoadingView.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
        }
    }
}
