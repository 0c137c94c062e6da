package no.soldetec.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.a_2;
import androidx.fragment.app.q0_2;

import app.support.StringUtils;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.map3.LegendFragment;

public class LegendsActivity extends SoldetecFragmentActivity {

    public LegendFragment fragment;

    @Override
    public final void onBackPressed() {
        // When c0() is a MapActivity, back goes to that activity's y.l(). Otherwise c0() is
        // finished.
        if (fragment.c0() instanceof MapActivity)
            fragment.c0().y.l().Q();
        else
            fragment.c0().finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        // Both lists come from the intent and are null when their extra is missing. Titles and
        // image paths are passed as parallel lists.
        fragment = LegendFragment.newInstance(getIntent().getStringArrayListExtra("legendTitles"), getIntent().getStringArrayListExtra("legendImagePaths"));

        q0_2 fragmentManager = y.l();
        a_2 transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);

        transaction.b(fragment);
        transaction.f(false);
    }
}
