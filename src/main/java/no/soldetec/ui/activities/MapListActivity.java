/*
 * Shows a MapTabsFragment in the content root and passes one kind of result from a started
 * activity on to its own caller.
 */
package no.soldetec.ui.activities;

import util.StringUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.map3.MapTabsFragment;

public class MapListActivity extends SoldetecFragmentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
        MapTabsFragment newFragment = new MapTabsFragment();

        // No layout is set; the fragment goes straight into android.R.id.content, and replace
        // first removes any fragment already there.
        transaction.replace(android.R.id.content, newFragment);

        transaction.commit();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with result 100 is forwarded, data included, before this screen finishes;
        // any other pair is ignored.
        if (requestCode == 1)
            if (resultCode == 100) {
                setResult(resultCode, data);
                finish();
            }
    }
}
