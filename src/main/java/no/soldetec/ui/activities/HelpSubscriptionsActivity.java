package no.soldetec.ui.activities;

import app.support.StringUtils;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.a_2;
import androidx.fragment.app.q0_2;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.category.HelpSubscriptionsFragment;

public class HelpSubscriptionsActivity extends SoldetecFragmentActivity {

    public HelpSubscriptionsFragment fragment;

    /**
     * When c0() is a MapActivity, back goes to that activity's y.l(). For any other result, K0()
     * is finished.
     */
    @Override
    public final void onBackPressed() {
        if (fragment.c0() instanceof MapActivity)
            fragment.c0().y.l().Q();
        else
            fragment.K0().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_fragment);

        fragment = new HelpSubscriptionsFragment();
        q0_2 fragmentManager = y.l();
        a_2 transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);

        // A new fragment is created and added on every onCreate call.
        transaction.b(fragment);
        transaction.f(false);
    }
}
