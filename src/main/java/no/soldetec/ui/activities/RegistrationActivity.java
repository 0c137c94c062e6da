/*
 * Shows a registration screen without a title bar and hands the back key to the embedded
 * fragment's confirmCancel, so back does not finish the activity directly.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;
import android.view.Window;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

public class RegistrationActivity extends SoldetecFragmentActivity {

    @Override
    public final void onBackPressed() {
        RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.registrationFragment);
        fragment.confirmCancel();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registration);
    }

}
