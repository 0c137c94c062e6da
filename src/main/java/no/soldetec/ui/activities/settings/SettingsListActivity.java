/*
 * Hosts the settings list layout under a toolbar whose back arrow finishes the activity, and
 * registers itself with the application's service registry as a NavigationBackListener while
 * resumed. The back key finds the SettingsListFragment in the layout and finishes the activity
 * that fragment belongs to.
 */
package no.soldetec.ui.activities.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import navigation.NavigationBackListener;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.settings.SettingsListFragment;

public class SettingsListActivity extends AppCompatActivity implements NavigationBackListener {

    public static final int NONE = 0;

    @Override
    public final void onBackPressed() {
        // The cast expects R.id.settingsListFragment in the layout to hold a SettingsListFragment;
        // the activity it finishes is this one.
        SettingsListFragment fragment = (SettingsListFragment) getFragmentManager()
                .findFragmentById(R.id.settingsListFragment);
        fragment.getActivity().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_list);

        Toolbar actionbar = (Toolbar) findViewById(R.id.toolbarActionbar);
        actionbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        actionbar.setTitle(R.string.menu_title_settings);
        actionbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Register for callbacks while the activity is visible
    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getServiceRegistry().register(this);
    }

    @Override
    public final void onPause() {
        // Unregistering before super.onPause mirrors onResume, which registers after
        // super.onResume, so registration spans only the resumed period.
        ApplicationController.instance.getServiceRegistry().unregister();
        super.onPause();
    }

}
