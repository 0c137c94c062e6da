/*
 * Collects GPS tracking settings before recording starts: distance and time intervals, fused
 * location, and averaging and filtering of track points. onCreateView fills the spinners and check
 * boxes from SharedPreferences. saveTrackingSettings writes the choices back and asks the tracker
 * to start recording with them. While resumed, the dialog locks the activity's orientation and
 * checks power-save state to show or hide a warning. Each button gets a PermissionDialogListener,
 * told apart by its constructor arguments.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import compat.reflect.DisplayRotationCompat;
import app.selection.AlertDialogBuilder;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class TrackingSettingsDialog extends BaseDialogFragment {

    @SuppressWarnings("FieldCanBeLocal")
    public Spinner distanceSpinner;

    @SuppressWarnings("FieldCanBeLocal")
    public Spinner timeSpinner;

    @SuppressWarnings("FieldCanBeLocal")
    public CheckBox fusedCheckBox;

    @SuppressWarnings("FieldCanBeLocal")
    public CheckBox averageCheckBox;

    @SuppressWarnings("FieldCanBeLocal")
    public CheckBox filterCheckBox;

    @SuppressWarnings("FieldCanBeLocal")
    public static final int NO_REQUEST_CODE = 0;

    @SuppressWarnings("FieldCanBeLocal")
    public int originalOrientation = 0;

    @SuppressWarnings("FieldCanBeLocal")
    public TextView powerWarningView;

    /**
     * Values in milliseconds. Position i here must correspond to position i of
     * R.array.recordTimes, because saveTrackingSettings maps spinner positions straight into this
     * array.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final Integer[] timeValues = new Integer[] { 2000, 5000, 10000, 15000, 20000 };

    /**
     * The same positional rule holds between these values and R.array.recordDistances.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final Integer[] distanceValues = new Integer[] { 2, 5, 10, 15, 20 };

    /**
     * Per-instance flag, so the pre-S battery optimization dialog appears at most once per dialog
     * instance, however often onResume runs.
     */
    public boolean batteryWarningShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setStyle(STYLE_NO_TITLE, 0);
        // Not cancellable, so the dialog closes through its buttons rather than by a back press or
        // an outside tap.
        this.setCancelable(false);
        // Comes from newInstance; onResume overwrites it with the activity's value at that moment.
        originalOrientation = getArguments().getInt("originalRequestedOrientation");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_start_tracking, container);
        
        SharedPreferences preferences = ApplicationController.instance.preferences;
        // Defaults when nothing is stored: 5000 ms, distance 5, fused off, averaging and filtering
        // on.
        int timeDefault = preferences.getInt("gpsTrackingUpdateTime", 5000);
        int distanceDefault = preferences.getInt("gpsTrackingUpdateDistance", 5);
        boolean FusedGPSChecked = preferences.getBoolean("gpsTrackingFused", false);
        boolean AverageTrackPointsChecked = preferences.getBoolean("averageTrackPoints", true);
        boolean FilterTrackPointsChecked = preferences.getBoolean("filterTrackLocations", true);

        distanceSpinner = view.findViewById(R.id.distanceResolutionSpinner);
        
        // A stored distance of 1 is no longer offered; select 2 instead
        if (distanceDefault == 1)
            distanceDefault = 2;
        
        ArrayAdapter<CharSequence> distanceAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.recordDistances, android.R.layout.simple_spinner_item);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceSpinner.setAdapter(distanceAdapter);
        // indexOf on the boxed list finds the stored value's position; for example, 10 gives 2. A
        // value outside the array gives -1.
        distanceSpinner.setSelection(Arrays.asList(distanceValues).indexOf(distanceDefault));

        timeSpinner = view.findViewById(R.id.timeResolutionSpinner);
        
        // A stored interval of 1000 ms is no longer offered; select 2000 instead
        if (timeDefault == 1000)
            timeDefault = 2000;
        
        ArrayAdapter<CharSequence> timeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.recordTimes, android.R.layout.simple_spinner_item);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);
        // For example, a stored 1000 is first raised to 2000 and then selects position 0, while
        // 15000 selects position 3.
        timeSpinner.setSelection(Arrays.asList(timeValues).indexOf(timeDefault));

        fusedCheckBox = view.findViewById(R.id.fusedGpsCHB);
        fusedCheckBox.setChecked(FusedGPSChecked);

        filterCheckBox = view.findViewById(R.id.filterGpsCHB);
        filterCheckBox.setChecked(FilterTrackPointsChecked);

        averageCheckBox = view.findViewById(R.id.averageTrackPointsCHB);
        averageCheckBox.setChecked(AverageTrackPointsChecked);

        Button startButton = view.findViewById(R.id.startButton);
        // Start, help and close all use the same listener class. The constructor form, with no
        // extra argument, 0 or 1, is what tells them apart.
        startButton.setOnClickListener(new PermissionDialogListener(TrackingSettingsDialog.this));

        Button helpButton = view.findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new PermissionDialogListener(TrackingSettingsDialog.this, 0));

        view.findViewById(R.id.closeButton).setOnClickListener(new PermissionDialogListener(TrackingSettingsDialog.this, 1));

        // onResume shows or hides this view according to the power-save state.
        powerWarningView = view.findViewById(R.id.powerSavingWarningTV);
        
        return view;
    }

    /**
     * Records the activity's requested orientation in the arguments for onCreate.
     */
    public static TrackingSettingsDialog newInstance(MapActivity originalRequestingActivity) {
        TrackingSettingsDialog fragment = new TrackingSettingsDialog();
        Bundle args = new Bundle();
        args.putInt("originalRequestedOrientation", originalRequestingActivity.getRequestedOrientation());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands back the orientation captured in onResume.
        getActivity().setRequestedOrientation(originalOrientation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Capture the activity's requested orientation before replacing it, so onPause can restore
        // exactly this value.
        originalOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
        
        // If battery saving mode is on, show a warning to disable it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            
            if (powerManager.isPowerSaveMode()) {
                // From S onward the dialog appears on every resume while power-save mode is on,
                // with no once-only flag. Its positive button gets a BatteryOptimizationListener
                // created with 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    powerWarningView.setVisibility(View.VISIBLE);
                    
                    AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                    builder.title(R.string.battery_saving_on_title_12);
                    builder.content(R.string.battery_saving_on_msg_12);
                    builder.negativeText(R.string.cancel);
                    builder.positiveText(R.string.location_settings);
                    builder.onPositive = new BatteryOptimizationListener(TrackingSettingsDialog.this, 0);
                    builder.show();
                }
                else {
                    String packageName = ApplicationController.instance.getPackageName();
                    // Before S, the warning depends on whether the app is exempt from battery
                    // optimizations, and power-save mode alone does not trigger it.
                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        powerWarningView.setVisibility(View.VISIBLE);

                        // Only show the advice to turn battery optimization off once
                        if (!batteryWarningShown) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                            builder.title(R.string.battery_saving_on_title_11);
                            builder.content(R.string.battery_saving_on_msg_11);
                            builder.negativeText(R.string.cancel);
                            builder.positiveText(R.string.continue_next_step);
                            builder.onPositive = new BatteryOptimizationListener(TrackingSettingsDialog.this, 1);
                            builder.show();
                        }
                        
                        // The flag is set after the check, so later resumes skip the dialog but
                        // still show the warning view.
                        batteryWarningShown = true;
                    }
                    else {
                        powerWarningView.setVisibility(View.GONE);
                    }
                }
            }
            else {
                powerWarningView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Static, taking the dialog as an argument. It reads the spinner positions and maps them
     * through distanceValues and timeValues; for example, positions 2 and 1 give 10 and 5000. It
     * stores all five settings, then starts recording with the same values and check box states.
     */
    public static void saveTrackingSettings(TrackingSettingsDialog trackingSettings) {
        SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
        int distanceIndex = trackingSettings.distanceSpinner.getSelectedItemPosition();

        int distanceValue = trackingSettings.distanceValues[distanceIndex];

        int select = trackingSettings.timeSpinner.getSelectedItemPosition();
        int timeValue = trackingSettings.timeValues[select];

        editor.putBoolean("gpsTrackingFused", trackingSettings.fusedCheckBox.isChecked());
        editor.putBoolean("filterTrackLocations", trackingSettings.filterCheckBox.isChecked());
        editor.putBoolean("averageTrackPoints", trackingSettings.averageCheckBox.isChecked());
        editor.putInt("gpsTrackingUpdateTime", timeValue);
        editor.putInt("gpsTrackingUpdateDistance", distanceValue);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the new values are readable before startRecording runs.
        editor.apply();

        // On success, the host's options menu is rebuilt; the host must be a MapActivity for the
        // cast. On failure a toast reports that the tracker could not start.
        if (ApplicationController.instance.getServiceRegistry().tracker.startRecording(distanceValue, timeValue, trackingSettings.fusedCheckBox.isChecked(), trackingSettings.averageCheckBox.isChecked(), trackingSettings.filterCheckBox.isChecked()))
            ((MapActivity) trackingSettings.getActivity()).invalidateOptionsMenu();
        else
            Toast.makeText(trackingSettings.getActivity(), R.string.could_not_start_tracker, Toast.LENGTH_LONG).show();
    }
}
