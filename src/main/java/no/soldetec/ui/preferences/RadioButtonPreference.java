/*
 * A checkbox preference shown with a radio-button widget layout; a click can only switch it on. A
 * change listener may veto the click, and the preference then stays as it was.
 */
package no.soldetec.ui.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import no.soldetec.norgeskart.R;

public class RadioButtonPreference extends CheckBoxPreference {
    
	public RadioButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setWidgetLayoutResource(R.layout.preference_radiobutton);
	}
	
	public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setWidgetLayoutResource(R.layout.preference_radiobutton);
		
	}
	
	/** {@inheritDoc} */
	 @Override
	 public final void onClick() {
		 // Only TRUE is ever offered, so clicking an already checked item checks it again and
		 // never clears it.
		 if(!callChangeListener(Boolean.TRUE))
			 return;

		 setChecked(true);
	 }

}
