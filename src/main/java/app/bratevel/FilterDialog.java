/*
 * Shows six toggle buttons, one per activity type, plus cancel and filter buttons. Each toggle's
 * selected state and icon are loaded from shared preferences and saved back to them. Every toggle
 * is wired to FilterToggleListener in mode 0, which flips the button and commits the new state at
 * once; the filter button's FilterClickListener later reads these button states. While resumed,
 * the dialog locks the activity to its current screen orientation and restores the earlier request
 * on pause. The FilterViewModel comes from the activity's ViewModel store, so it is shared with
 * anything else that uses that store.
 */
package app.bratevel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelStoreOwner;

import app.dialog.BaseDialogFragment;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

/**
 * Dialog for selecting which BriviMex activity types to show on the map.
 */
public class FilterDialog extends BaseDialogFragment
{

    public Button hikingButton;
    public Button bikingButton;
    public Button paddlingButton;
    public Button skiingButton;
    public Button fishingButton;
    public Button otherButton;

    /**
     * Holds the activity's requested orientation from before the lock in onResume; it stays 0
     * until the first resume.
     */
    public int savedOrientation = 0;

    public FilterViewModel viewModel;

    @Override
    public void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);

    }
    @Override
    public void onResume() {
        super.onResume();
        // The request is saved before locking, so onPause puts back the activity's own value
        // rather than the lock.
        savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
    }

    /**
     * preference is the shared preferences key, and a missing key counts as not selected. The
     * selected drawable goes to the listener as its on icon and the deselected one as its off
     * icon, matching the choice made here.
     */
    public void setupFilterButton(Button button, int resourceDeSelectedId, int resourceSelectedId, String preference) {

// Read selected state from preferences and set correct icon
        button.setSelected(ApplicationController.instance.preferences.getBoolean(preference, false));
        if(button.isSelected()) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resourceSelectedId), null, null);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resourceDeSelectedId), null, null);
        }
        button.setOnClickListener(new FilterToggleListener(this, resourceSelectedId, resourceDeSelectedId, preference, 0));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the activity, not this fragment, so the same instance
        // outlives the dialog.
        viewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) getActivity()).get(FilterViewModel.class);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        configureDialog();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.brivimex_filter_dialog, container);


        hikingButton = rootView.findViewById(R.id.hikingButton);
        setupFilterButton(hikingButton, R.drawable.fottur_brivimex, R.drawable.fottur, "brivimex_filter_hiking");

        bikingButton = rootView.findViewById(R.id.bikingButton);
        setupFilterButton(bikingButton, R.drawable.sykkel_brivimex, R.drawable.sykkel, "brivimex_filter_biking");

        paddlingButton = rootView.findViewById(R.id.padleButton);
        // The key "brivimex_filter_padle" must be spelled exactly as FilterViewModel reads it.
        setupFilterButton(paddlingButton, R.drawable.padle_brivimex, R.drawable.padle, "brivimex_filter_padle");

        skiingButton = rootView.findViewById(R.id.skiingButton);
        setupFilterButton(skiingButton, R.drawable.ski_brivimex, R.drawable.ski, "brivimex_filter_skiing");

        fishingButton = rootView.findViewById(R.id.fishingButton);
        setupFilterButton(fishingButton, R.drawable.fisk_brivimex_on_50, R.drawable.fisk_brivimex_off_50, "brivimex_filter_fishing");
        otherButton = rootView.findViewById(R.id.otherButton);
        setupFilterButton(otherButton, R.drawable.other_brivimex, R.drawable.other, "brivimex_filter_other");

        Button cancelButton = rootView.findViewById(R.id.cancelButton);
        // Mode 0 only dismisses. Toggles already committed to preferences stay saved, while the
        // live data and point visibility are left as they were.
        cancelButton.setOnClickListener(new FilterClickListener(this, 0));
        Button filterButton = rootView.findViewById(R.id.filterButton);
        // Mode 1 applies the current button states to the view model and the map points.
        filterButton.setOnClickListener(new FilterClickListener(this, 1));

        return rootView;
    }
}
