/*
 * Shows a culture-history list and turns what happens there into an activity result for the
 * caller. The list fragment is declared in the layout and receives the intent extras. While the
 * activity is started it is registered on the Otto event bus, and getMessage maps each FormEvent
 * to a result code and extras on resultIntent. A delete does not close the screen. It sets
 * deletePerformed, which is kept across recreation and makes the back key return 903 instead of
 * 900.
 */
package no.soldetec.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;
import no.soldetec.ui.fragments.CultureHistoryListFragment;

import util.CategoryUtil;

import com.squareup.otto.Subscribe;

import app.category.FormEvent;

public class CultureHistoryListActivity extends SoldetecFragmentActivity {

    /**
     * Saved in onSaveInstanceState and restored in onCreate, so a delete is still reported after
     * the activity is recreated.
     */
    public boolean deletePerformed = false;
    /**
     * Recreated in every onResume with only the DeletePerformed flag; getMessage adds the
     * remaining extras just before it sets a result.
     */
    public Intent resultIntent;

    @Override
    public void onBackPressed() {
        if (deletePerformed) {
            // After a delete, the caller receives 903 together with resultIntent; otherwise it
            // receives only 900, with no data.
            setResult(903, resultIntent);
        } else {
            setResult(900);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_culture_history_list);

        if(savedInstanceState != null) {
            deletePerformed = savedInstanceState.getBoolean("DeletePerformed");
        }

        Bundle extras = getIntent().getExtras();

        // The fragment comes from the inflated layout, so it can be looked up only after
        // setContentView; readArguments receives the extras, which may be null.
        Fragment detailFragment = getSupportFragmentManager()
                .findFragmentById(R.id.cultureHistoryListFragment);

        ((CultureHistoryListFragment)detailFragment).readArguments(extras);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putBoolean("DeletePerformed", deletePerformed);
        super.onSaveInstanceState(outBundle);
    }

    @Subscribe
    public void getMessage(FormEvent formEvent) {

        // The event type's ordinal selects the result. 0 returns 907 and 1 returns 908, each with
        // ShapeId. 2 returns 901 with DataTable, ShapeId and the shape ordinal. 3 records a delete
        // and keeps the screen open.
        int formEventTypeEnum = CategoryUtil.ordinal(formEvent.type);
        long schemaId = formEvent.recordId;

        switch (formEventTypeEnum) {
            case 0:
                resultIntent.putExtra("ShapeId", schemaId);
                setResult(907, resultIntent);
                finish();
                break;
            case 1:
                resultIntent.putExtra("ShapeId", schemaId);
                setResult(908, resultIntent);
                finish();
                break;
            case 2:
                resultIntent.putExtra("DataTable", formEvent.label);
                resultIntent.putExtra("ShapeId", schemaId);
                resultIntent.putExtra("Shape", formEvent.shape.ordinal());
                setResult(901, resultIntent);
                finish();
                break;
            case 3:
                // Both the flag in the intent and the field are set: the field survives the next
                // onResume, which rebuilds resultIntent from it.
                resultIntent.putExtra("DeletePerformed", true);
                deletePerformed = true;
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events reach getMessage only between this registration and the unregister call in
        // onStop.
        ApplicationController.eventBus.register(this);
        ApplicationController.instance.getServiceRegistry().onActivityStarted(this);
    }

    @Override
    public void onStop() {
        ApplicationController.eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        // Paired with onActivityStarted in onStart, so the service registry is told when this
        // screen pauses.
        ApplicationController.instance.getServiceRegistry().onActivityPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new intent is built on every resume, carrying the current deletePerformed value.
        resultIntent = new Intent();
        resultIntent.putExtra("DeletePerformed", deletePerformed);
    }
}
