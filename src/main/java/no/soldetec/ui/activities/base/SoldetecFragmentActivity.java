package no.soldetec.ui.activities.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

public class SoldetecFragmentActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate, so subclass code after its own super call sees the
        // Norwegian locale.
        ApplicationController.applyNorwegianLocale(this);
    }

    /**
     * The fragment that was restored into fragment_container when this screen was recreated, or
     * null when the container holds none of that type, as on a first start.
     */
    public final <T extends Fragment> T restoredFragment(Class<T> type) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }
}
