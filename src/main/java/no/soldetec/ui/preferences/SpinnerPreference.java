/*
 * A preference that shows a dropdown of the string array named by android:entries and persists the
 * chosen index as an int. The constructor builds one adapter, and onBindView attaches it to the
 * spinner in the widget layout each time the row is bound. Both onItemSelected and
 * onSetInitialValue write the shared selectedPosition only when it changes, then persist it and
 * notify dependents and the list.
 */
package no.soldetec.ui.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import no.soldetec.norgeskart.R;

public class SpinnerPreference extends Preference implements AdapterView.OnItemSelectedListener {
	public Spinner spinner;
	public int selectedPosition = 0;
	public final ArrayAdapter adapter;
	
	public SpinnerPreference(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	
		// The array id comes from the android namespace. The attribute is required, because the -1
		// fallback is not a valid resource for getStringArray.
		int listResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", -1);
	
		Resources res = context.getResources();
		String[] entries = res.getStringArray(listResId);
	
		adapter = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item,
					entries);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		setWidgetLayoutResource(R.layout.preference_spinner);
		
		setPersistent(true);
		
	}
	
	@Override
	public final void onBindView(View view)
	{
       super.onBindView(view);

       // The spinner is looked up afresh on every bind, because rows can be recreated. If the
       // layout lacks the id, binding goes on without it.
       spinner = (Spinner) view.findViewById(R.id.preference_spinner);
       if (spinner != null) 
       {
		    spinner.setAdapter(adapter);
		    // The selection is restored before the listener is attached. When the spinner later
		    // reports this position, the check in onItemSelected treats it as no change.
		    spinner.setSelection(selectedPosition);
		    spinner.setOnItemSelectedListener(this);
       }
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		// The guard stops a repeated report of the same position from writing again and notifying
		// again.
		if (selectedPosition != pos) 
		{
			selectedPosition = pos;
			
			persistInt(pos);
			notifyDependencyChange(shouldDisableDependents());
    		notifyChanged();
		}

	}
	
	/** {@inheritDoc} */
    @Override
    public final Object onGetDefaultValue(TypedArray ta, int index)
    {
    	int value = ta.getInt(index, 0);
    	
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
    	int value;
    	
    	if (restoreValue) {
    		// With nothing stored, the current selectedPosition (0 by default) is kept.
    		value = getPersistedInt(selectedPosition);
    	} else {
    		value = (Integer) defaultValue;
    	}
    	
    	// For example, a default of 2 on first run differs from 0, so it is stored. A default of 0
    	// writes nothing.
    	if (selectedPosition != value) 
		{
			selectedPosition = value;
			
			persistInt(value);
			notifyDependencyChange(shouldDisableDependents());
    		notifyChanged();
		}
    	
    }
    
    @Override
    public final void onNothingSelected(AdapterView parent) {
		
	}

}
