/*
 * Edits location and track settings with plain widgets rather than the preference framework, so it
 * loads and saves SharedPreferences itself. onCreateView reads the default preferences into five
 * checkboxes and two spinners, turning each stored number into a spinner position through the
 * fixed value tables. onPause writes the widget state back under the same keys and commits.
 * onResume refreshes the GPS and network labels with online or offline icons, so the indicators
 * match the device whenever the screen comes back. The keys used for reading and for writing must
 * stay identical.
 */
package no.soldetec.ui.fragments.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import app.map2.ClickAction;

import no.soldetec.norgeskart.R;

public class LocationSettingsFragment extends Fragment {

    /**
     * Default shared preferences of the activity. It is set in onCreateView and used again in
     * onPause, so onPause depends on onCreateView having run.
     */
    public SharedPreferences preferences;

    public CheckBox altitudeCorrectionCheckBox;
    public CheckBox averageTrackPointsCheckBox;
    public CheckBox filterLocationsCheckBox;
    public CheckBox displayTracksAsPointsCheckBox;
    public CheckBox mergeSegmentsOnExportCheckBox;

    public TextView gpsLabel;
    public TextView networkLabel;
    public Spinner updateTimeSpinner;
    public Spinner updateDistanceSpinner;

    /**
     * Stored values read once in onCreateView only to pick the initial spinner positions; onPause
     * saves from the spinners, not from these fields.
     */
    public int gpsUpdateTime;
    public int gpsUpdateDistance;

    /**
     * Set up in onCreateView for exactly two decimals and a dot separator, whatever the locale.
     */
    public final DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * Spinner position i saves updateTimeValues[i], so this table must keep the same order and
     * length as the gps_update_time array resource; a longer resource would index past the end in
     * onPause.
     */
    public final int[] updateTimeValues = new int[]{0, 1000, 2000, 5000, 10000, 30000};
    /**
     * Same position mapping for the gps_update_distance resource; the default of 2 sits at
     * position 2.
     */
    public final int[] updateDistanceValues = new int[]{0, 1, 2, 5, 10, 20};

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_location_settings, container, false);

        // Overriding the symbols replaces the locale's separator, so 1.5 is formatted as "1.50"
        // rather than "1,50".
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);

        Button enableGPS = (Button) v.findViewById(R.id.EnableGPSButton);
        enableGPS.setOnClickListener(new ClickAction(this));

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        altitudeCorrectionCheckBox = (CheckBox) v.findViewById(R.id.GPSHeightCorrcetionCHB);
        // When a key has never been saved, the first three checkboxes start checked and the last
        // two start unchecked.
        altitudeCorrectionCheckBox.setChecked(preferences.getBoolean("altitudeCorrectionOn", true));

        averageTrackPointsCheckBox = (CheckBox) v.findViewById(R.id.averageTrackPointsCHB);
        averageTrackPointsCheckBox.setChecked(preferences.getBoolean("averageTrackPoints",
            true));

        filterLocationsCheckBox = (CheckBox) v.findViewById(R.id.filterLocationsCHB);
        filterLocationsCheckBox.setChecked(preferences.getBoolean("filterTrackLocations", true));

        displayTracksAsPointsCheckBox = (CheckBox) v.findViewById(R.id.displayTracksAsPointsCHB);
        displayTracksAsPointsCheckBox.setChecked(preferences.getBoolean("displayTracksAsPoints",
            false));

        mergeSegmentsOnExportCheckBox = (CheckBox) v.findViewById(R.id.mergeSegmentsOnExportCHB);
        mergeSegmentsOnExportCheckBox.setChecked(preferences.getBoolean("mergeSegmentsOnExport", false));

        gpsLabel = (TextView) v.findViewById(R.id.GPSLabel);
        networkLabel = (TextView) v.findViewById(R.id.NetworkLabel);

        // The defaults 2000 and 2 apply until onPause first saves. Both appear in the value
        // tables, so a fresh install selects position 2 in each spinner.
        gpsUpdateTime = preferences.getInt("gpsUpdateTime", 2000);
        gpsUpdateDistance = preferences.getInt("gpsUpdateDistance", 2);

        // setup update times spinner
        updateTimeSpinner = (Spinner) v.findViewById(R.id.GpsUpdateTimeSpinner);
        ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.gps_update_time, android.R.layout.simple_spinner_item);
        speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateTimeSpinner.setAdapter(speedAdapter);

        // Linear search for the stored value; for example, 5000 gives index 3. A value missing
        // from the table leaves index at -1 and the spinner on its first position, so the next
        // onPause saves 0 in its place.
        int index = -1;
        for (int i = 0; i < updateTimeValues.length; i++) {
            if (updateTimeValues[i] == gpsUpdateTime) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            updateTimeSpinner.setSelection(index);
        }

        // setup distance spinner
        updateDistanceSpinner = (Spinner) v.findViewById(R.id.GpsUpdateDistanceSpinner);
        ArrayAdapter<CharSequence> distanceAdapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.gps_update_distance, android.R.layout.simple_spinner_item);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateDistanceSpinner.setAdapter(distanceAdapter);

        // Reuses index for the distance table under the same rule: 10 gives position 4, and an
        // unknown value leaves the first entry selected.
        index = -1;
        for (int i = 0; i < updateDistanceValues.length; i++) {
            if (updateDistanceValues[i] == gpsUpdateDistance) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            updateDistanceSpinner.setSelection(index);
        }

        return v;
    }

    /**
     * Saves on each pause rather than on each change, so edits persist however the user leaves the
     * screen, as long as the fragment is paused.
     */
    @Override
    public final void onPause() {
        super.onPause();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("altitudeCorrectionOn", altitudeCorrectionCheckBox.isChecked());
        editor.putBoolean("averageTrackPoints", averageTrackPointsCheckBox.isChecked());
        editor.putBoolean("filterTrackLocations", filterLocationsCheckBox.isChecked());
        editor.putBoolean("displayTracksAsPoints", displayTracksAsPointsCheckBox.isChecked());
        editor.putBoolean("mergeSegmentsOnExport", mergeSegmentsOnExportCheckBox.isChecked());
        try {
            // The position maps straight into the table; for example, position 4 saves 10000.
            editor.putInt("gpsUpdateTime",
                updateTimeValues[updateTimeSpinner.getSelectedItemPosition()]);
        } catch (NumberFormatException e) {
            editor.putInt("gpsUpdateTime", 2);
        }
        try {
            editor.putInt("gpsUpdateDistance",
                updateDistanceValues[updateDistanceSpinner.getSelectedItemPosition()]);
        } catch (NumberFormatException e) {
            editor.putInt("gpsUpdateDistance", 2);
        }

        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }

    /**
     * Runs on every resume, so the icons reflect provider changes made while the fragment was
     * hidden.
     */
    @Override
    public final void onResume() {
        super.onResume();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // A null LocationManager shows both providers as offline instead of failing.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_online, 0);
        } else {
            gpsLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_offline, 0);
        }
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            networkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_online, 0);
        } else {
            networkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_offline, 0);
        }
    }
}
