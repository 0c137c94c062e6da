/*
 * Click handler for a single filter toggle button, used by FilterDialog and GarveTorFilterDialog.
 * Each click flips the view's selected state, shows the matching top drawable and commits the new
 * state to shared preferences; the mode only decides which dialog type supplies the resources.
 */
package app.bratevel;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import app.dialog.BaseDialogFragment;
import no.soldetec.ApplicationController;

/**
 * Toggles a filter button, swaps its icon and saves the new state under preferenceKey. Mode 0
 * needs a FilterDialog as owner; any other mode needs a GarveTorFilterDialog, or the cast throws.
 */
public final class FilterToggleListener implements View.OnClickListener {
    public final int mode;
    public final BaseDialogFragment owner;
    /**
     * This drawable shows while the button is selected; resIdOff shows while it is not.
     */
    public final int resIdOn;
    public final int resIdOff;
    public final String preferenceKey;

    public FilterToggleListener(BaseDialogFragment owner, int resIdOn, int resIdOff, String preferenceKey, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.resIdOn = resIdOn;
        this.resIdOff = resIdOff;
        this.preferenceKey = preferenceKey;
    }
    @Override
    public void onClick(View v) {
        int mode = this.mode;
        BaseDialogFragment owner = this.owner;
        int iconResource;
        Drawable icon;
        // Both branches do the same work and differ only in the cast used to reach getResources.
        switch (mode) {
            case 0:
                // Toggle selected state
                v.setSelected(!v.isSelected());
                // The state is flipped before this check, so the icon and the saved value both
                // follow the new state.
                if (v.isSelected()) {
                    iconResource = resIdOn;
                    icon = ((FilterDialog)owner).getResources().getDrawable(iconResource);
                    ((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                } else {
                    iconResource = resIdOff;
                    icon = ((FilterDialog)owner).getResources().getDrawable(iconResource);
                    ((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }

                // Store selected state to preferences
                SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
                // commit writes synchronously on the calling thread, and its boolean result is not
                // checked.
                editor.putBoolean(preferenceKey, v.isSelected()).commit();
                break;
            default:
                // Toggle selected state
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    iconResource = resIdOn;
                    icon = ((GarveTorFilterDialog)owner).getResources().getDrawable(iconResource);
                    ((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                } else {
                    iconResource = resIdOff;
                    icon = ((GarveTorFilterDialog)owner).getResources().getDrawable(iconResource);
                    ((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }

                // Store selected state to preferences
                SharedPreferences.Editor editor2 = ApplicationController.instance.preferences.edit();
                editor2.putBoolean(preferenceKey, v.isSelected()).commit();
        }
    }
}
