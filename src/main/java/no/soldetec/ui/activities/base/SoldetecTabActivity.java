/*
 * A TabActivity base, marked deprecated, whose onCreate calls
 * ApplicationController.applyNorwegianLocale on itself after superclass setup has run.
 */
package no.soldetec.ui.activities.base;

import android.app.TabActivity;
import android.os.Bundle;

import no.soldetec.ApplicationController;

@Deprecated
public class SoldetecTabActivity extends TabActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationController.applyNorwegianLocale(this);
    }
}
