package no.soldetec.ui.activities;

import app.selection.AlertDialogBuilder;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.search.DeleteWaypointsClickListener;

import java.util.ArrayList;

import app.list.SettingsWaypointAdapter;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecListActivity;

import app.storage2.PointDao;

import app.callback2.CallbackDispatcher;

import app.markers.Poi;

/**
 * Manages the user points list
 * Houses waypointlist.xml
 */
public class PoiListActivity extends SoldetecListActivity {

    /**
     * Array for all temporary storage of POIs
     */
    public ArrayList<Poi> pois = new ArrayList<Poi>();

    /**
     * Adapter for displaying POI Settings
     */
    public SettingsWaypointAdapter adapter;

    /**
     * Holds a reference to the POI store
     */
    public PointDao poiStore;

    /**
     * Strings for menuitems and list onclick menu
     */
    public String[] hiddenMenuItems = null;
    public String[] menuItems = null;

    /**
     * Set when pois are deleted and change within the activity
     * Asks the home activity to update the map
     */
    public boolean poisChanged = false;

    /**
     * The intent returning to the maps page, so it can update
     * if the poi's have changed
     */
    public final Intent resultIntent = new Intent();

    /**
     * Menu item for the export action menu
     */
    public MenuItem exportMenuItem;

    /**
     * Callback for processing the result from the ExportPoisActivity.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Request code 0 matches the export launch in onOptionsItemSelected. RESULT_FIRST_USER
        // from there marks the points as changed, and the extra goes on resultIntent, which
        // onResume returns.
        if (requestCode == 0 && resultCode == RESULT_FIRST_USER) {
            poisChanged = true;// Set boolean so that the result is reported back
            resultIntent.putExtra("hasPoisChanged", true);
        }
    }

    /**
     * Instantiates the list of poi's
     * And the delete buttons
     * And the menu strings
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waypointlist);
        ApplicationController controller = ApplicationController.instance;
        poiStore = (PointDao) controller.getServiceRegistry().getService("points");
        Button deletebutton = (Button) findViewById(R.id.waypointlist_deleteall);
        deletebutton.setOnClickListener(new DeleteWaypointsClickListener(this));
        Button hidebutton = (Button) findViewById(R.id.waypointlist_deletehidden);
        // The hidden-points button uses the two-argument constructor with null, and the delete-all
        // button uses the one-argument one.
        hidebutton.setOnClickListener(new DeleteWaypointsClickListener(this, null));
        Resources res = getResources();
        menuItems = res.getStringArray(R.array.waypointlist_menu);
        hiddenMenuItems = res.getStringArray(R.array.waypointlist_hidden_menu);
        // Restoring the flag keeps a change reported after the activity is recreated. getBoolean
        // gives false when the key is absent.
        if (savedInstanceState != null) {
            poisChanged = savedInstanceState.getBoolean("hasPoisChanged");
        }
        // The extra is always written, so the caller always finds an explicit hasPoisChanged value
        // on resultIntent.
        resultIntent.putExtra("hasPoisChanged", poisChanged);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        exportMenuItem = menu.add(R.string.waypoint_list_export_import);
        exportMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * One list item was clicked
     * Build a selection dialog for effecting that POI
     * Menu item changes depending on hidden state of point
     */
    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes pois, which onResume replaces together with the adapter, so the list
        // and the rows stay in step.
        Poi pt = pois.get(position);
        // Visible points get menuItems and hidden points get hiddenMenuItems, so the dialog offers
        // actions that match the point's state.
        String[] menu = pt.visible ? menuItems : hiddenMenuItems;
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.title = pt.name;
        dialog.setItems(menu);
        dialog.itemsCallback(new CallbackDispatcher(14, this, pt));
        dialog.show();
    }

    /**
     * If the export item was selected, launch the export activity
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Matched by identity with the item created in onCreateOptionsMenu. Request code 0 is what
        // onActivityResult checks for.
        if(item==exportMenuItem) {
            startActivityForResult(new Intent(this, ExportPoisActivity.class), 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ApplicationController controller = ApplicationController.instance;
        controller.getServiceRegistry().clearCurrentActivity();
    }

    /**
     * Reads all the POI's again to refresh the list
     */
    @Override
    public final void onResume() {
        super.onResume();
        ApplicationController controller = ApplicationController.instance;
        controller.getServiceRegistry().setCurrentActivity(this);
        // All points are read again on every resume, so changes made while away, for example in
        // the export screen, show up. The old list is replaced, not cleared.
        pois = poiStore.queryPoints("SELECT * FROM points", null);
        adapter = new SettingsWaypointAdapter(this, R.layout.waypointrow, pois, 0);
        setListAdapter(adapter);
        //When something needs to be changed, set the return code, so that we can update te map
        if (poisChanged) {
            // Both branches return RESULT_CANCELED. The caller can only tell a change from the
            // hasPoisChanged extra on the attached intent.
            setResult(RESULT_CANCELED, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key that onCreate reads back.
        savedInstanceState.putBoolean("hasPoisChanged", poisChanged);
    }
}
