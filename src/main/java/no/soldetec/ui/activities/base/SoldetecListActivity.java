/*
 * A ListActivity base that, in onCreate, passes itself to
 * ApplicationController.applyNorwegianLocale after the superclass setup.
 */
package no.soldetec.ui.activities.base;

import android.app.ListActivity;
import android.os.Bundle;

import no.soldetec.ApplicationController;

public class SoldetecListActivity extends ListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationController.applyNorwegianLocale(this);
    }
}
