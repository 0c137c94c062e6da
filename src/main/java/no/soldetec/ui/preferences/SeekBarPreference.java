/*
 * A 0..100 preference edited through a seek bar, kept in steps of 5. The XML default is clamped
 * and rounded in onGetDefaultValue, and onSetInitialValue loads it or the stored value into the
 * shared progress field. onCreateView builds a title, bar and value label from that field.
 * onProgressChanged rounds each move, asks the change listener, and then either reverts the bar or
 * stores the value and refreshes the label.
 */
package no.soldetec.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{

    public TextView valueText;
    /**
     * Current accepted value. It stays 50 until onSetInitialValue runs and is read whenever the
     * view is rebuilt.
     */
    public float progress = 50F;

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }
    
    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    
    /** {@inheritDoc} */
    @Override
    public final Object onGetDefaultValue(TypedArray ta, int index)
    {
    	// A default missing from the XML falls back to 50.
    	int value = ta.getInt(index, 50);
    	
    	// clamp to 0..100 and round to the nearest multiple of 5
    	if (value > 100) 
    		value = 100;
    	else if (value < 0) 
    		value = 0;
    	else {
    		// The step rounds to the nearest 5: 47 gives 9.4, then 9, then 45; 48 gives 9.6, then
    		// 10, then 50.
    		if ((value % 5) != 0)
    			value = Math.round((float)value/5) * 5;
    	}
    	
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
    	int value;
    	
    	if (restoreValue) {
    		// A restored value falls back to 50 if nothing is stored yet.
    		value = getPersistedInt(50);
    	} else {
    		value = (Integer) defaultValue;
    	}
    	
    	// Only the default path writes, so the default is stored on first use and later runs
    	// restore it.
    	if(!restoreValue) {
    		persistInt(value);
    	}
    	
    	progress = value;
    }
	
	@Override	 
    public final View onCreateView(ViewGroup parent) {

        LinearLayout layout = new LinearLayout(getContext());

        LinearLayout.LayoutParams tparameters = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tparameters.gravity = Gravity.LEFT;
        tparameters.weight = 1.0f;
        
        // Widths 80 and 30 are raw pixels, not dp.
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
        		80,
        		LayoutParams.WRAP_CONTENT);
        parameters.gravity = Gravity.RIGHT;
        
        LinearLayout.LayoutParams vparameters = new LinearLayout.LayoutParams(
        		30,
        		LayoutParams.WRAP_CONTENT);
        
        vparameters.gravity = Gravity.CENTER;
        
        layout.setPadding(15, 5, 10, 5);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView title = new TextView(getContext());
        title.setText(getTitle());
        title.setTextSize(18);
        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        title.setGravity(Gravity.LEFT);
        title.setLayoutParams(tparameters);

        SeekBar spinner = new SeekBar(getContext());
        // The maximum matches the 0..100 range kept by onGetDefaultValue.
        spinner.setMax(100);
        spinner.setProgress((int) progress);
        spinner.setLayoutParams(parameters);
        
        spinner.setOnSeekBarChangeListener(this);
        
        valueText = new TextView(getContext());
        valueText.setTextSize(12);
        valueText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        valueText.setLayoutParams(vparameters);
        valueText.setPadding(2,5,0,0);
        // The label starts from the bar's progress, which is the stored value truncated to int.
        valueText.setText(spinner.getProgress() + "");
        
        layout.addView(title);
        layout.addView(spinner);
        layout.addView(valueText);
        
        layout.setId(android.R.id.widget_frame);  
        
        return layout;
    }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Free movement is snapped to a step: 52 gives 10.4, then 10, then 50.
		int percent = Math.round((float)progress/5) * 5;
		
		if(!callChangeListener(percent)) 
		{
            // On a veto the bar jumps back to the last accepted value, and nothing is stored.
            seekBar.setProgress((int) this.progress);
            return ;
        }
        else {
        	// Setting a different progress calls this method again with the rounded value. That
        	// value rounds to itself, so the second pass stores the same number.
        	seekBar.setProgress(percent);
        	this.progress = percent;
        	
        	valueText.setText(percent + "");
        	
        	// The value goes straight to the editor under this key and is written with commit, not
        	// through persistInt.
        	SharedPreferences.Editor editor = getEditor();
            editor.putInt(getKey(), percent);
            editor.commit();
    		notifyChanged();
        }
    }

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
