/*
 * Runs the GarveTor tab screen. onCreate passes the intent's Tab and Sign in extras to a new
 * GarveTorTabFragment, which replaces any fragment in android.R.id.content, so this activity
 * inflates no layout of its own. The activity registers itself with the application's service
 * registry in onStart and onResume and unregisters in onPause. As a ConfirmListener, it asks an
 * attached check-in dialog to load family members. Some result codes from started activities are
 * forwarded to this activity's caller.
 */
package no.soldetec.norgeskart.ui.activities;

import util.StringUtils;

import android.content.Intent;
import android.os.Bundle;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.bratevel.CheckInDialog;
import app.bratevel.ConfirmListener;

import bratevel.GarveTorTabFragment;

public class GarveTorTabActivity extends SoldetecFragmentActivity implements ConfirmListener {
    public GarveTorTabFragment tabFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing Tab extra gives -1 and a missing Sign in extra gives false, and both values
        // are passed on unchanged.
        int tab = getIntent().getIntExtra("Tab", -1);
        boolean signIn = getIntent().getBooleanExtra("Sign in", false);

        // There is no restoredFragment check here, so every onCreate builds a new fragment.
        // replace then swaps it in for any fragment already in the content view.
        tabFragment = new GarveTorTabFragment();
        Bundle args = new Bundle();
        args.putInt("Tab", tab);
        args.putBoolean("Sign in", signIn);
        tabFragment.setArguments(args);

        final androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction ft = StringUtils.beginTransaction(fm, fm);
        ft.replace(android.R.id.content, tabFragment);
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so the fragment's exitToMap handles the whole press.
        tabFragment.exitToMap();
    }

    @Override
    public final void onPause() {
        // Unregistering happens before super.onPause. This is the reverse of onStart and onResume,
        // which register after their super call.
        ApplicationController.instance.getServiceRegistry().unregister();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController.instance.getServiceRegistry().register(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // register runs both here and in onResume, so a start followed by a resume calls it twice
        // with this activity, while onPause calls unregister once.
        ApplicationController.instance.getServiceRegistry().register(this);
    }

    @Override
    public final void confirm() {
        // findFragmentByTag returns null when no fragment has this tag, so confirm does nothing
        // unless the check-in dialog is attached.
        CheckInDialog dialog = (CheckInDialog) getSupportFragmentManager().findFragmentByTag("GarvetorCheckInDialog");
        if (dialog != null)
            dialog.loadFamilyMembers();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These result codes are passed on to the caller and close this screen.
        if (resultCode == 901 || resultCode == 907 || resultCode == 908 || resultCode == 910) {
            // The child's result code and data Intent are handed back unchanged, so the caller
            // sees exactly what the started activity returned.
            setResult(resultCode, data);
            finish();
        }
    }
}
