/*
 * A checkable color swatch. It inflates a layout with a color view and a selection marker, and
 * tints the color view with setColor. Tapping the color view toggles the checked state, which
 * shows or hides the marker. It then reports the stored color to an optional listener.
 */
package no.soldetec.ui.views;

import ui.widget.ColorSelectListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import no.soldetec.norgeskart.R;

public class ColorSelectView extends RelativeLayout implements Checkable {
	public boolean checked = false;
	public int color;
	public View selectedView;
	public ColorSelectListener colorSelectedListener = null;
	
	public ColorSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}
	
	/**
	 * This constructor skips initView, so initView must be called before setColor, setChecked or
	 * toggle, which need the inflated views.
	 */
	public ColorSelectView(Context context) {
		super(context);
	}

	public final void initView(Context context) 
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.color_select_view, this, true);
			
		selectedView = findViewById(R.id.selectedView);
		
		View v = findViewById(R.id.colorView);
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The toggle runs before the listener, so a tap on a checked swatch unchecks it
				// and still reports the color.
				toggle();
				
				if (colorSelectedListener != null) 
				{
					// The stored color is reported, which is 0 until setColor is called.
					colorSelectedListener.colorSelected(ColorSelectView.this.color);
				}	
			}
		});
	}

	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		
		// A single-color state list gives the same tint in every view state.
		ColorStateList colorStateList = ColorStateList.valueOf(color);
		View v = findViewById(R.id.colorView);
		v.setBackgroundTintList(colorStateList);
	}
	
	public void setColorSelectedlistener(ColorSelectListener listener) {
		this.colorSelectedListener = listener;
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

	@Override
	public final void toggle() {
		this.setChecked(!this.checked);
	}

}
