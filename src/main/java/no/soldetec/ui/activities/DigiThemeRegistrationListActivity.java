/*
 * Shows a DigiTheme registration list fragment and turns ServerDeleteEvent messages into a result
 * for the caller. The fragment is added once in onCreate, with the intent extras as its arguments.
 * getMessage either finishes with a result code or records a deletion. deletePerformed survives
 * recreation through onSaveInstanceState, and resultIntent is rebuilt in each onResume, so
 * onBackPressed can still report an earlier deletion.
 */
package no.soldetec.ui.activities;

import com.squareup.otto.Subscribe;

import util.StringUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import app.category.DigiThemeRegListFragment;
import app.category.ServerDeleteEvent;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import util.CategoryUtil;

public class DigiThemeRegistrationListActivity extends SoldetecFragmentActivity {
    public boolean deletePerformed = false;
    /**
     * Replaced in every onResume and seeded with the current DeletePerformed flag; getMessage and
     * onBackPressed both write into that instance.
     */
    public Intent resultIntent;

    @Subscribe()
    public void getMessage(ServerDeleteEvent event) {
        String name;
        Long shapeId;
        long localId;
        Form.Shape shape;
        // The value from CategoryUtil.ordinal picks the branch. 0 and 1 return row id, form id,
        // shape and table name under 902 and 906. 2 returns the same without localId under 901. 3
        // only records a deletion and keeps the screen open. Any other value does nothing.
        switch (CategoryUtil.ordinal(event.type)) {
            case 0:
                localId = event.rowId;
                shapeId = event.formId;
                shape = event.shape;
                name = event.name;
                resultIntent.putExtra("DataTable", name);
                resultIntent.putExtra("ShapeId", shapeId);
                // Shape travels as its enum ordinal, so the receiver maps the int back to a
                // Form.Shape by position.
                resultIntent.putExtra("Shape", shape.ordinal());
                resultIntent.putExtra("localId", localId);
                setResult(902, resultIntent);
                finish();
                break;
            case 1:
                localId = event.rowId;
                shapeId = event.formId;
                shape = event.shape;
                name = event.name;
                resultIntent.putExtra("DataTable", name);
                resultIntent.putExtra("ShapeId", shapeId);
                resultIntent.putExtra("Shape", shape.ordinal());
                resultIntent.putExtra("localId", localId);
                setResult(906, resultIntent);
                finish();
                break;
            case 2:
                shapeId = event.formId;
                shape = event.shape;
                name = event.name;
                resultIntent.putExtra("DataTable", name);
                resultIntent.putExtra("ShapeId", shapeId);
                resultIntent.putExtra("Shape", shape.ordinal());
                setResult(901, resultIntent);
                finish();
                break;
            case 3:
                // Setting both the extra and the field means a later back press returns 903 with
                // DeletePerformed true, even after recreation.
                resultIntent.putExtra("DeletePerformed", true);
                deletePerformed = true;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Example: after a case 3 event, back yields 903 plus resultIntent; with no deletion it
        // yields 900 and no data.
        if (deletePerformed)
            setResult(903, resultIntent);
        else
            setResult(900);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_digitheme_registration_list);

        // Only a fresh start adds the fragment; after recreation only the deletion flag is read
        // back.
        if (savedInstanceState == null) {
            // Add the list fragment, handing it the intent's extras as arguments
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
            transaction.setReorderingAllowed(true);
            Bundle extras = getIntent().getExtras();
            // Building through the manager's FragmentFactory by class name lets any factory set on
            // this manager construct the fragment.
            FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();
            if (fragmentFactory == null) {
                throw new IllegalStateException("Creating a Fragment requires that this FragmentTransaction was built with FragmentManager.beginTransaction()");
            }
            if (getClassLoader() == null) {
                throw new IllegalStateException("The FragmentManager must be attached to itshost to create a Fragment");
            }
            Fragment fragment = fragmentFactory.instantiate(getClassLoader(), DigiThemeRegListFragment.class.getName());
            if (extras != null) {
                fragment.setArguments(extras);
            }
            transaction.add(R.id.fragment_container_view, fragment, null);
            transaction.commit();
        } else {
            deletePerformed = savedInstanceState.getBoolean("DeletePerformed");
        }

    }


    @Override
    public final void onPause() {
        // Cleared before super.onPause, the mirror of onResume, where setActivity runs after
        // super.onResume.
        ApplicationController.instance.getServiceRegistry().clearActivity();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resultIntent = new Intent();
        resultIntent.putExtra("DeletePerformed", deletePerformed);
        ApplicationController.instance.getServiceRegistry().setActivity(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("DeletePerformed", deletePerformed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ApplicationController.Companion.applyNorwegianLocale(this);
        ApplicationController.Companion.register(this);
    }

    @Override
    public final void onStop() {
        ApplicationController.Companion.detach(this);
        super.onStop();
    }

}
