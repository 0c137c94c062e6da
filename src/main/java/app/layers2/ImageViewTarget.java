/*
 * Glide ImageViewTarget that casts every delivered resource to Bitmap and sets it on the wrapped
 * ImageView; a resource of another type makes the cast throw ClassCastException.
 */
package app.layers2;

import android.graphics.Bitmap;
import android.widget.ImageView;


public final class ImageViewTarget extends com.bumptech.glide.request.target.ImageViewTarget {
  
  public final ImageView imageView;
  
  public ImageViewTarget(ImageView imageView) {
    super(imageView);
    this.imageView = imageView;
  }
  
  @Override
  public final void setResource(Object resource) {
    final Bitmap bitmap = (Bitmap)resource;
    imageView.setImageBitmap(bitmap);
  }
}
