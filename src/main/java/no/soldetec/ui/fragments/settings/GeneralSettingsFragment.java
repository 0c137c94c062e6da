/*
 * Builds the general settings screen from an XML preference resource. It then removes the
 * live-point category when the subscription manager reports that feature as not enabled, so users
 * without it never see those options.
 */
package no.soldetec.ui.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.purchase.Feature2;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class GeneralSettingsFragment extends PreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.general_preferences);

        if (!ApplicationController.instance.getSubscriptionManager().isFeatureEnabled(Feature2.LivePoints)) {
            Preference category = getPreferenceScreen().findPreference("category_live_point");
            getPreferenceScreen().removePreference(category);
        }
    }

}
