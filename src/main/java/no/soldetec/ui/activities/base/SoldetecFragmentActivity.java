package no.soldetec.ui.activities.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import no.soldetec.ApplicationController;

public class SoldetecFragmentActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate, so subclass code after its own super call sees the
        // Norwegian locale.
        ApplicationController.applyNorwegianLocale(this);
    }
}
