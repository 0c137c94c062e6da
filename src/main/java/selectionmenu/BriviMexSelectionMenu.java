/*
 * Builds and refreshes the map selection menu for BriviMex geometries. buildMenu runs first: it
 * inflates the layout, attaches the details and hide-route listeners, sets up the inherited
 * navigation buttons and adds the hidden menu to the selection layout. updateMenu shows the
 * hide-route button only when the first visible track of dataTable belongs to the selected trip,
 * then hands over to the base class.
 */
package selectionmenu;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import app.map.gesture.MapSelectionMenu;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.MenuButton;

import app.markers.Poi;

import screen.ScreenKeeper;

import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;

import app.track.BaseTrack;

/**
 * The menu shown when selecting a geometry on the map.
 *
 */
public final class BriviMexSelectionMenu extends MapSelectionMenu {
	public MenuButton hideRouteButton;
    /**
     * Table of the tracks this menu can hide; the query in updateMenu repeats the same literal, so
     * both must change together.
     */
    public final static String dataTable = "DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e";

	public BriviMexSelectionMenu(MapActivity activity, CardView parentView) {
		super(activity, parentView);
	}

    @Override
	public final void buildMenu() {
		menuView = View.inflate(activity, R.layout.brivimex_selection_view_menu, null);
		MenuButton detailsButton = menuView.findViewById(R.id.detailsButton);
        // The details listener gets mode 0; the hide-route listener gets mode 1 through the Object
        // overload.
        detailsButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, new BriviMexClickListener(this)));
        hideRouteButton = menuView.findViewById(R.id.hideRouteButton);
        hideRouteButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, new BriviMexClickListener(this, null)));
        initDirectionButton();
        initNavigateButton();
        initStopNavigateButton();
        // The menu goes into selectionMenuLayout, looked up from the view two parents above
        // parentView; it starts GONE and is menuWidth wide.
        RelativeLayout rl = (RelativeLayout) parentView.getParent().getParent();
        RelativeLayout l = rl.findViewById(R.id.selectionMenuLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l.addView(menuView, params);
        menuView.setVisibility(View.GONE);
		presenter = new ScreenKeeper(menuView);
	}

    @Override
    public final void updateMenu() {
        // The hide-route view is looked up and its listener attached again on each update.
        hideRouteButton = menuView.findViewById(R.id.hideRouteButton);
        hideRouteButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, new BriviMexClickListener(this, null)));
        Poi selectedGeo = (Poi)activity.mapFragment.registrationsModel.getSelectedGeometry();
        // The selection is cast to Poi, whose description names the form table. Its "id" field
        // identifies the selected trip and is compared below with the track's "fk_trips".
        String fkTrips = ApplicationController.instance.getServiceRegistry().formManager.getSelectionFormFromTableName(selectedGeo.description).getField("id").getValueText();
        // Only the first visible track returned is compared.
        ArrayList<BaseTrack> tracks = TrackDao.getInstance().queryTracks("dataTable='DigiTheme_9abb0ac7_52e4_4335_bdd2_c689a087ce4e' AND visible=1", false);
        if(tracks.size() > 0) {
            BaseTrack track = tracks.get(0);

            RegistrationsDao registrationsDao = RegistrationsDao.getDao(dataTable);
            Form schemaForm = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName(dataTable);
            // The track's registration is loaded into the form by its shape id; when none is found
            // the button stays hidden.
            if(registrationsDao.populateFormByShapeId(schemaForm, track.trackId)) {
                String trackFkTrips = schemaForm.getField("fk_trips").getValueText();
                // Only an exact string match shows the button; a null fk_trips hides it.
                if(trackFkTrips != null && trackFkTrips.equals(fkTrips)) {
                    hideRouteButton.setVisibility(View.VISIBLE);
                } else {
                    hideRouteButton.setVisibility(View.GONE);
                }
            } else {
                hideRouteButton.setVisibility(View.GONE);
            }
        } else {
            hideRouteButton.setVisibility(View.GONE);
        }

        // Called after the button state is set, whatever the outcome.
        super.updateMenu();
    }
}
