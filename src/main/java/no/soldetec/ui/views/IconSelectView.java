/*
 * A checkable icon tile. It inflates one of two layouts depending on styleMode, shows a marker
 * while checked, and passes itself to an optional listener when its icon view is tapped. loadIcon
 * shows a drawable resource, either as-is or rendered into a bitmap of a given pixel size and
 * rescaled. setBitmapIcon shows a ready bitmap and is the only method that stores one for
 * getBitmap.
 */
package no.soldetec.ui.views;

import ui.widget.IconSelectListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import no.soldetec.norgeskart.R;

import w7.DisplayUtils;

public class IconSelectView extends RelativeLayout implements Checkable {
	public boolean checked = false;
	public int icon;
	public Bitmap bitmap;
	public View selectedView;
	public IconSelectListener iconSelectedListener = null;
	/**
	 * styleMode is fixed before initView runs, because it picks the layout that is inflated.
	 */
	public final boolean styleMode;
	
	
	public IconSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Views inflated from XML always use the icon layout.
		styleMode = false;
		
		initView(context);
	}
	
	public IconSelectView(Context context, boolean styleMode) {
		super(context);
		
		this.styleMode = styleMode;
		
		initView(context);
	}
	
	public final void initView(Context context) 
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (styleMode)
			li.inflate(R.layout.style_select_view, this, true);
		else 
			li.inflate(R.layout.icon_select_view, this, true);
		
	
		selectedView = findViewById(R.id.selectedView);
		
		// The same id is looked up again in loadIcon and setBitmapIcon and cast to ImageView, so
		// both layouts need an ImageView under this id.
		View v = findViewById(R.id.iconView);
		v.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					toggle();
					
					if (iconSelectedListener != null) 
					{
						// The view itself is passed, so the listener can read its icon, bitmap or
						// checked state.
						iconSelectedListener.onIconSelected(IconSelectView.this);
					}	
				}
			}
		);
	}

	
	public int getIcon() {
		return icon;
	}
	
	public final void loadIcon(int iconResource, Integer widthPx, Integer heightPx) {

		// The resource id is recorded whichever branch displays it.
		this.icon = iconResource;
		
		ImageView iconView = (ImageView) findViewById(R.id.iconView);
		
		Drawable drawable = AppCompatResources.getDrawable(this.getContext(), iconResource);
		
		// Both sizes are needed; if either is null, the drawable is shown unscaled.
		if (widthPx != null && heightPx != null)
		{
			// render the drawable into a bitmap of the given size, then scale it for display
			Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);

		    // The same numbers serve as pixel size for rendering and as input to dpToPx for the
		    // displayed size. With filtering on, the upscaled icon is smoothed, not blocky.
		    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)DisplayUtils.dpToPx(widthPx, this.getContext()), (int)DisplayUtils.dpToPx(heightPx, this.getContext()), true);
		    
		    // CENTER shows the bitmap at its own size without further scaling, cropping any part
		    // larger than the view.
		    iconView.setScaleType(ImageView.ScaleType.CENTER);
		    iconView.setImageBitmap(scaledBitmap);
		}
		else {
		    iconView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * The icon field is left unchanged here, so getIcon still returns the last resource loaded.
	 */
	public void setBitmapIcon(Bitmap bitmap) {
		ImageView iconView = (ImageView)findViewById(R.id.iconView);
		iconView.setImageBitmap(bitmap);
		
		this.bitmap = bitmap;
	}
	
	/**
	 * Only setBitmapIcon sets this field. The bitmaps made in loadIcon are local and are not kept
	 * here.
	 */
	public Bitmap getBitmap() {
		return this.bitmap;
	}
	
	
	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) 
	{
		this.checked = checked;
		
		if (checked) 
		{
			selectedView.setVisibility(View.VISIBLE);
		}
		else {
			selectedView.setVisibility(View.GONE);
		}
		
	}
	
	public void setIconSelectedlistener(IconSelectListener listener) {
		this.iconSelectedListener = listener;
	}

	@Override
	public final void toggle() {
		this.setChecked(!this.checked);
	}

}
