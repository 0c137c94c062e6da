package no.soldetec.ui.activities;

import app.support.StringUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.a_2;
import androidx.fragment.app.q0_2;

import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.map3.MapTabsFragment;

public class MapListActivity extends SoldetecFragmentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is set with setContentView. The tabs fragment fills the root content view.
        q0_2 fragmentManager = y.l();
        a_2 transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
        MapTabsFragment newFragment = new MapTabsFragment();

        transaction.j(android.R.id.content, newFragment);

        transaction.f(false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 100 for request 1 is passed to the caller and closes this screen. Other
        // results keep it open.
        if (requestCode == 1)
            if (resultCode == 100) {
                setResult(resultCode, data);
                finish();
            }
    }
}
