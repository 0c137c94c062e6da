package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.os.Bundle;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import enums.CategoryUtil;

import bratevel.GarvetorLoadFragment;

public class GarveTorLoadActivity extends SoldetecFragmentActivity {

    public GarvetorLoadFragment loadFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment);
        // A missing extra gives index 0; a value outside the array from CategoryUtil.c(3) throws
        // ArrayIndexOutOfBoundsException.
        int navigationOperation = getIntent().getIntExtra("loadType", 0);
        int loadType = CategoryUtil.c(3)[navigationOperation];

        loadFragment = new GarvetorLoadFragment();
        Bundle args = new Bundle();
        // The fragment receives CategoryUtil.b of the looked-up value, not the raw intent extra.
        args.putInt("loadType", CategoryUtil.b(loadType));
        loadFragment.P0(args);

        final androidx.fragment.app.q0_2 fm = y.l();
        final androidx.fragment.app.a_2 ft = StringUtils.g(fm, fm);
        ft.b(loadFragment);
        ft.f(false);
    }

    // Back navigation is disabled on this screen.
    @Override
    public final void onBackPressed() {
    }
}
