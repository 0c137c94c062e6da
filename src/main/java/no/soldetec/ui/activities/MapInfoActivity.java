/*
 * Hosts one MapInfoFragment built from the mapName and isLayer extras, reusing a restored fragment
 * when present. Back pops this activity's fragment back stack and finishes once it is empty.
 * Resume and pause set and clear the activity in the service registry.
 */
package no.soldetec.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.map3.MapInfoFragment;

public class MapInfoActivity extends SoldetecFragmentActivity {

    public MapInfoFragment fragment;

    @Override
    public final void onBackPressed() {
        // Back pops getActivity()'s fragment back stack when the back stack has entries. Like the other fragment screens,
        // it falls back to finish when the back stack is empty.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: with two stacked entries, two back presses pop them and a third finishes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        fragment = restoredFragment(MapInfoFragment.class);
        // A restored fragment is kept, and the intent extras are not read again.
        if (fragment != null) return;

        // Defaults to false when the isLayer extra is absent.
        boolean isLayer = getIntent().getBooleanExtra("isLayer", false);
        fragment = MapInfoFragment.newInstance(getIntent().getStringExtra("mapName"), isLayer);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);

        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }


    @Override
    public final void onPause() {
        super.onPause();
        ApplicationController.instance.getServiceRegistry().clearActivity();
    }

    @Override
    public final void onResume() {
        super.onResume();

        ApplicationController.instance.getServiceRegistry().setActivity(this);
    }
}
