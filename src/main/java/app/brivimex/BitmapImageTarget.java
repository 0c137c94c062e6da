/*
 * Glide target that puts each loaded bitmap into the hero image view through the parent target.
 * For every mode except 1, it also hands the same bitmap, with a PhotoBlur(1), to a ZoomTransform
 * that is then applied to the second view. setResource sends every call through showBitmap, so the
 * mode alone picks the branch.
 */
package app.brivimex;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.PhotoBlur;

import com.bumptech.glide.ZoomTransform;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public final class BitmapImageTarget extends BitmapImageViewTarget
{
	/**
	 * The second view from the constructor; the hero view is held by the parent target.
	 */
	public final ImageView imageView;
	public final int mode;

	public BitmapImageTarget(ImageView heroImageView, ImageView blurImageView, int mode) {
		super(heroImageView);

		this.mode=mode;
		this.imageView = blurImageView;
	}

	@Override
	public void setResource(Bitmap resource) {
		switch (mode){
			default:
				showBitmap(resource);
				break;
		}
	}
	public void showBitmap(Bitmap bitmap)
	{
		switch (mode){
			// Mode 0 and the default branch run the same steps.
			case 0: //BrivimexDetailsFragment
				super.setResource(bitmap);
				Context ctx = imageView.getContext();
				View view = new View(ctx);
				view.setTag("c");
				PhotoBlur trans = new PhotoBlur(1);
				ZoomTransform builder = new ZoomTransform();
				builder.f = ctx;
				builder.g = bitmap;
				builder.h = trans;
				builder.e = false;
				builder.f(imageView);
				break;
			case 1:
				super.setResource(bitmap);
				break;
			default:
				super.setResource(bitmap);
				Context context = imageView.getContext();
				View mView = new View(context);
				mView.setTag("c");
				PhotoBlur trans2 = new PhotoBlur(1);
				ZoomTransform builder2 = new ZoomTransform();
				builder2.f = context;
				builder2.g = bitmap;
				builder2.h = trans2;
				builder2.e = false;
				builder2.f(imageView);
				break;
		}
	}
}
