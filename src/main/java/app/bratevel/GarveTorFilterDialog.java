/*
 * Shows a dialog of eleven toggle buttons, seven for activity types and four for difficulty
 * levels, each backed by a boolean preference. setupFilterButton reads a button's preference,
 * shows the matching top drawable and attaches a FilterToggleListener that receives both drawables
 * and the preference key. Cancel and filter buttons get GarvetorButtonListener codes 0 and 1.
 * While resumed, the dialog locks the activity to its current screen orientation, and it restores
 * the earlier requested orientation on pause. The filter view model comes from the activity's
 * store, so the dialog and its host activity share one GarveTorFilterViewModel.
 */
package app.bratevel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ViewModelStoreOwner;

import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class GarveTorFilterDialog extends BaseDialogFragment {
    public Button bikingButton;
    public Button buggyButton;
    public Button easyButton;
    public Button expertButton;
    /**
     * Assigned only in onActivityCreated, which runs after onCreateView, so it is still null while
     * the buttons are being set up.
     */
    public GarveTorFilterViewModel filterViewModel;
    public Button hardButton;
    public Button hikingButton;
    public Button mediumButton;
    public Button nearbyButton;
    public Button otherButton;
    public Button padleButton;
    public Button skiingButton;
    /**
     * Holds the activity's requested orientation captured in onResume, so onPause can put it back
     * once the lock is no longer needed.
     */
    public int savedOrientation = 0;

    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(this.savedOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The old value must be saved before the lock is applied; swapping these two lines would
        // save the locked orientation and onPause would keep the screen locked.
        this.savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    /**
     * A missing preference counts as false, so a filter starts unselected. The listener receives
     * the drawables in the opposite order to this method's parameters (selected first), which
     * keeps its swap logic consistent with the icon chosen here.
     */
    public final void setupFilterButton(Button button, int unselectedDrawable, int selectedDrawable, String preferenceToggle) {
        Drawable drawable;
        button.setSelected(ApplicationController.instance.preferences.getBoolean(preferenceToggle, false));
        if (button.isSelected()) {
            drawable = getResources().getDrawable(selectedDrawable);
        } else {
            drawable = getResources().getDrawable(unselectedDrawable);
        }
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        button.setOnClickListener(new FilterToggleListener(this, selectedDrawable, unselectedDrawable, preferenceToggle, 1));
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Scoping to the activity rather than the fragment lets the activity read the same filter
        // state; the cast fails if the host activity is not a ViewModelStoreOwner.
        this.filterViewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) getActivity())
                .get(GarveTorFilterViewModel.class);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // STYLE_NO_TITLE removes the dialog's title bar; a theme of 0 keeps the default theme for
        // that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.garvetor_filter_dialog, viewGroup);
        this.hikingButton = (Button) view.findViewById(R.id.hikingButton);
        setupFilterButton(this.hikingButton, R.drawable.fottur_green, R.drawable.fottur, "garvetor_filter_hiking");
        this.bikingButton = (Button) view.findViewById(R.id.bikingButton);
        setupFilterButton(this.bikingButton, R.drawable.sykkel_green, R.drawable.sykkel, "garvetor_filter_biking");
        this.buggyButton = (Button) view.findViewById(R.id.buggyButton);
        setupFilterButton(this.buggyButton, R.drawable.buggy_green, R.drawable.buggy, "garvetor_filter_buggy");
        this.nearbyButton = (Button) view.findViewById(R.id.nearbyButton);
        setupFilterButton(this.nearbyButton, R.drawable.nearby_green, R.drawable.nearby, "garvetor_filter_nearby");
        this.skiingButton = (Button) view.findViewById(R.id.skiingButton);
        setupFilterButton(this.skiingButton, R.drawable.ski_green, R.drawable.ski, "garvetor_filter_skiing");
        this.padleButton = (Button) view.findViewById(R.id.padleButton);
        setupFilterButton(this.padleButton, R.drawable.padle_green, R.drawable.padle, "garvetor_filter_padle");
        this.otherButton = (Button) view.findViewById(R.id.otherButton);
        setupFilterButton(this.otherButton, R.drawable.other_green, R.drawable.other, "garvetor_filter_other");
        // The four difficulty buttons all use the plain "other" drawable in one state and differ
        // only in their coloured variant for the other.
        this.easyButton = (Button) view.findViewById(R.id.easyButton);
        setupFilterButton(this.easyButton, R.drawable.other_green, R.drawable.other, "garvetor_filter_easy");
        this.mediumButton = (Button) view.findViewById(R.id.mediumButton);
        setupFilterButton(this.mediumButton, R.drawable.other_blue, R.drawable.other, "garvetor_filter_medium");
        this.hardButton = (Button) view.findViewById(R.id.hardButton);
        setupFilterButton(this.hardButton, R.drawable.other_red, R.drawable.other, "garvetor_filter_hard");
        this.expertButton = (Button) view.findViewById(R.id.expertButton);
        setupFilterButton(this.expertButton, R.drawable.other_black, R.drawable.other, "garvetor_filter_expert");
        ((Button) view.findViewById(R.id.cancelButton)).setOnClickListener(new GarvetorButtonListener(this, 0));
        ((Button) view.findViewById(R.id.filterButton)).setOnClickListener(new GarvetorButtonListener(this, 1));
        // The view is returned with every listener already attached, so the buttons respond as
        // soon as the dialog is shown.
        return view;
    }
}
