/*
 * Click listener for the layer checkboxes. It reads the checkbox's state after the click and sends
 * newly built single-entry lists to the application's service registry, in the first argument to
 * show a layer and in the second to hide it, then refreshes the registry.
 */
package app.garvetor;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import no.soldetec.ApplicationController;

/**
 * Mode 0 toggles one layer code. Every other mode toggles two codes and also reloads
 * garveTorService.
 */
public final class DigiThemeToggleListener implements View.OnClickListener {
    /**
     * GarveTorAdapter passes 0 for the parking checkbox and 1 for the Tell-tur checkbox.
     */
    public final int mode;

    public DigiThemeToggleListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // Parking layer - show or hide
                ArrayList<String> add = new ArrayList<>();
                add.add("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3");
                // The clicked view must be a CheckBox; isChecked already holds the new state when
                // onClick runs.
                if (((CheckBox) v).isChecked()) {
                    ApplicationController.instance.getServiceRegistry().updatePoiCategories(add, null); // show
                } else {
                    ApplicationController.instance.getServiceRegistry().updatePoiCategories(null, add); // hide
                }
                ApplicationController.instance.getServiceRegistry().refresh();
            }
             break;

            default: {
             	// Tell-tur - show or hide
                ArrayList<String> addT = new ArrayList<>();
                addT.add("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");

                ArrayList<String> addI = new ArrayList<>();
                // This second code goes through setVisibility instead of updatePoiCategories, with
                // the same show/hide argument order.
                addI.add("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14");
                if (((CheckBox) v).isChecked()) {
                    ApplicationController.instance.getServiceRegistry().updatePoiCategories(addT, null); // show
                    ApplicationController.instance.getServiceRegistry().setVisibility(addI,null);
                } else {
                    ApplicationController.instance.getServiceRegistry().updatePoiCategories(null, addT); // hide
                    ApplicationController.instance.getServiceRegistry().setVisibility(null,addI);
                }
                ApplicationController.instance.getServiceRegistry().refresh();

                // Called in both branches, after the registry refresh.
                ApplicationController.instance.getServiceRegistry().garveTorService.refresh();
            }
        }
    }
}
