/*
 * Shows the map graphics settings, built wholly from an XML preference resource, with the
 * preference framework storing each changed value.
 */
package no.soldetec.ui.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import no.soldetec.norgeskart.R;

public class MapGraphicsSettingsFragment extends PreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.map_graphical_preferences);
    }

}
