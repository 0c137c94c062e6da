/*
 * A spinner that opens a multi-choice dialog in place of its dropdown and then shows the checked
 * items as one comma-separated line. performClick builds the dialog over items and checkedItems.
 * onClick keeps checkedItems in step with the checkboxes. onCancel rebuilds the one-entry adapter
 * that forms the summary. items, checkedItems and emptyText must be set, with arrays of equal
 * length, before the first click.
 */
package no.soldetec.ui.views;

import ui.widget.MultiSpinnerListener;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

import app.dialog.DialogButtonListener;

public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
	public String emptyText;
	public List items;
	/**
	 * The same array is passed to the dialog and updated by onClick, so the marks persist between
	 * openings.
	 */
	public boolean[] checkedItems;
	
	public MultiSpinnerListener selectionListener; 


	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public MultiSpinner(Context context, AttributeSet attrs, int mode) {
		super(context, attrs, mode);
	}


	@Override
	public final void onCancel(DialogInterface dialog) {
		StringBuffer spinnerBuffer = new StringBuffer();
		
		for (int i = 0; i < items.size(); i++) {
			if (checkedItems[i]) {
				// Each item is cast to String, so items must hold strings.
				spinnerBuffer.append((String) items.get(i));
				spinnerBuffer.append(", ");
			}
		}
		
		String spinnerText = spinnerBuffer.toString();
		
		// strip the trailing separator
		if (spinnerText.length() > 2)
			spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
	    
		if(spinnerText.length() == 0)
		{
			// With nothing checked the summary shows emptyText.
			spinnerText = emptyText;
		}
		
		 // A one-element adapter makes the spinner display the summary as its only entry.
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>
	        (getContext(),
	            android.R.layout.simple_spinner_item,
	            new String[]{spinnerText});
	 
	    setAdapter(adapter);
	    
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked)
            checkedItems[which] = true;
        else
        	checkedItems[which] = false;
		
	}
	
	
	@Override
	public final boolean performClick() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		List itemList = this.items;
        // The items are copied into a CharSequence array, so they must be CharSequence instances.
        CharSequence[] itemArray = (CharSequence[]) itemList.toArray(new CharSequence[itemList.size()]);
        boolean[] checked = this.checkedItems;
        
        // multi-choice list with this view as the checkbox listener
        builder.setMultiChoiceItems(itemArray, checked, this);
       
        builder.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 1));
        // Dismissing with back or outside touch also rebuilds the summary.
        builder.setOnCancelListener(this);
        
        builder.create().show();
        // Returning true marks the click as handled without opening the normal spinner dropdown.
        return true;
    }
	
}
