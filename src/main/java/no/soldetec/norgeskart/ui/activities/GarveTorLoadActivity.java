package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import util.CategoryUtil;

import bratevel.GarvetorLoadFragment;

public class GarveTorLoadActivity extends SoldetecFragmentActivity {

    public GarvetorLoadFragment loadFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);
        // A missing extra gives index 0; a value outside the array from CategoryUtil.values(3) throws
        // ArrayIndexOutOfBoundsException.
        int navigationOperation = getIntent().getIntExtra("loadType", 0);
        int loadType = CategoryUtil.values(3)[navigationOperation];

        loadFragment = restoredFragment(GarvetorLoadFragment.class);
        if (loadFragment != null) return;
        loadFragment = new GarvetorLoadFragment();
        Bundle args = new Bundle();
        // The fragment receives CategoryUtil.ordinal of the looked-up value, not the raw intent extra.
        args.putInt("loadType", CategoryUtil.ordinal(loadType));
        loadFragment.setArguments(args);

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.add(R.id.fragment_container, loadFragment);
        ft.commit();
    }

    // Back navigation is disabled on this screen.
    @Override
    public final void onBackPressed() {
    }
}
