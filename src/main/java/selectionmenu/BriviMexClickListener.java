/*
 * Button handler for the BriviMex selection menu; its mode field picks the action and is set by
 * the constructor overload the menu calls. The details action reads the current selection at click
 * time. The hide action changes track visibility in storage and refreshes the map so the change
 * shows.
 */
package selectionmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.brivimex.BrivimexDetailsFragment;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.ui.activities.BriviMexDetailsActivity;
import no.soldetec.ui.activities.MapActivity;

import app.dravetra.AppUtil;

import app.storage2.TrackDao;

import app.sync.SyncRecord;

/**
 * Mode 0 opens the details panel for the selected geometry. Any other mode hides all tracks of the
 * BriviMex data table and redraws the map.
 */
public final class BriviMexClickListener implements View.OnClickListener {
    public final BriviMexSelectionMenu owner;
    public int mode = 0;

    public BriviMexClickListener(BriviMexSelectionMenu owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        switch(mode) {
            case 0: {
                // The record's title names the table whose selection form supplies the schema id.
                SyncRecord sr = owner.activity.mapFragment.registrationsModel.getSelectedGeometry();
                Form schemaForm = ApplicationController.instance.getServiceRegistry().formManager.getSelectionFormFromTableName(sr.getTitle());
                MapActivity act = owner.activity;
                Intent intent = new Intent(act, BriviMexDetailsActivity.class);
                Bundle addonsBundle = new Bundle();
                addonsBundle.putLong("schemaId", schemaForm.getId());
                intent.putExtras(addonsBundle);
                // The intent is not started directly; it carries schemaId to the details fragment
                // opened in the map panel.
                AppUtil.openFragmentInPanel(act, BrivimexDetailsFragment.class, intent, 0, true);
                break;
            }
            default: {
                // Passing false hides the tracks; the refresh below redraws the map without them.
                TrackDao.getInstance().setVisibilityByDataTable(BriviMexSelectionMenu.dataTable, null, false);
                ApplicationController.instance.getServiceRegistry().mapController.refresh();
                break;
            }
        }
    }

    /**
     * Any mode other than 0 gives the hide action.
     */
    public BriviMexClickListener(BriviMexSelectionMenu owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // The parameter only selects this overload, which creates the hide-route listener.
    public BriviMexClickListener(BriviMexSelectionMenu owner, Object unused) {
        // A call such as new BriviMexClickListener(menu, null) lands here, since null cannot
        // convert to int.
        this(owner, 1);
    }
}
