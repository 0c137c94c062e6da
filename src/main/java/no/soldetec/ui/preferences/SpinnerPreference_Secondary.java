/*
 * Passes its arguments to SpinnerPreference unchanged and adds no behaviour, giving that
 * preference a second type.
 */
package no.soldetec.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class SpinnerPreference_Secondary extends SpinnerPreference 
{
	
	public SpinnerPreference_Secondary(Context context, AttributeSet attrs){
		super (context, attrs);
    }

}
