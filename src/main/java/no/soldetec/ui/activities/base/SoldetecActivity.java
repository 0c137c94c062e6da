/*
 * A plain Activity base whose onCreate hands itself to ApplicationController.applyNorwegianLocale
 * after the framework's own onCreate completes.
 */
package no.soldetec.ui.activities.base;

import android.app.Activity;
import android.os.Bundle;

import no.soldetec.ApplicationController;

public class SoldetecActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationController.applyNorwegianLocale(this);
    }
}
