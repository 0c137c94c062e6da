package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.map.GeoPoint;

/**
 * kind 0 only hides the keyboard. Any other kind also validates the coordinate text. The Object
 * constructor gives kind 1.
 */
public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
	public final WaypointDialog owner;
	public int kind;

	public ItemSelectListener(WaypointDialog owner) {
		kind = 0;
		this.owner = owner;
	}

	public ItemSelectListener(WaypointDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	public ItemSelectListener(WaypointDialog owner, Object ignore) {
		kind = 1;
		this.owner = owner;
	}

	@Override public final void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
		switch(kind){
			case 0:
				if (selectedItemView != null) {
					// item selected, hide soft keyboard
					WaypointDialog.hideKeyboard(owner, selectedItemView);
				}
				return;

			default:
				if (selectedItemView != null) {
					// item selected, hide soft keyboard
					WaypointDialog.hideKeyboard(owner, selectedItemView);

					GeoPoint position1 = WaypointDialog.parsePosition(owner);
					// On invalid input the spinner goes back to the entry of the visible panel: 0
					// for degrees, 3 for UTM, 5 for MGRS. With no panel visible, it is left alone.
					if (position1 == null) {
						// the current text field is not a valid coordinate input
						// select the entry matching the visible panel
						if (owner.degreesLayout.getVisibility() == View.VISIBLE) {
							// degrees workspace
							owner.locationSpinner.setSelection(0);
						} else if (owner.utmLayout.getVisibility() == View.VISIBLE) {
							// UTM workspace
							owner.locationSpinner.setSelection(3);
						} else if (owner.mgrsLayout.getVisibility() == View.VISIBLE) {
							// MGRS workspace
							owner.locationSpinner.setSelection(5);
						}
					} else {
						// The edited shape is updated first, so the position shown is the stored
						// one.
						if (owner.editedShape != null) {
							owner.editedShape.locationInfo = position1;
						}

						if(owner.editedShape != null) {
							owner.showPosition(owner.editedShape.locationInfo);
						} else {
							owner.showPosition(position1);
						}
					}
				}
		}

	}

	@Override public final void onNothingSelected(AdapterView parentView) {
		// ignore
	}
}
