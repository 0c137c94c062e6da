/*
 * Shows the new-map info screen and wires its apply and cancel buttons to click listeners that
 * finish the activity.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;
import android.widget.Button;

import app.search.FinishActivityClickListener;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecActivity;

/**
 * Houses the new_mapinfo.xml layout
 * Sets up the onclick listeners for the apply and cancel buttons
 */
public class NewMapActivity extends SoldetecActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_mapinfo);
        // The buttons can only be found once setContentView has inflated the layout.
        Button applybutton = (Button) findViewById(R.id.newmapinfo_apply_button);
        applybutton.setOnClickListener(new FinishActivityClickListener(this));
        Button cancelbutton = (Button) findViewById(R.id.newmapinfo_cancel_button);
        // The cancel listener differs from the apply listener only by the extra null constructor
        // argument.
        cancelbutton.setOnClickListener(new FinishActivityClickListener(this, null));
    }
}
