package no.soldetec.ui.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.background.NavigationHelper;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.settings.MapTextSettingsFragment;

/**
 * Map text and unit settings, opened from the single-pane settings list.
 */
public class MapTextSettingsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.settings_text_units_title);

        // The page is a platform fragment, so it goes through the platform fragment manager.
        if (bundle == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new MapTextSettingsFragment()).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        NavigationHelper.navigateUp(this);
        return true;
    }
}
