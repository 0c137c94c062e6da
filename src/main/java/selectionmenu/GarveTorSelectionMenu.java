/*
 * Builds and refreshes the map selection menu for GarveTor destinations. buildMenu runs first: it
 * inflates the layout, attaches three listeners whose modes come from the constructor overloads,
 * sets up the inherited navigation buttons and adds the hidden menu to the selection layout.
 * updateMenu shows the hide-route button only when the first visible track of dataTable leads to
 * the selected destination, then hands over to the base class.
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

import registration.RegistrationsModel;

import screen.ScreenKeeper;

import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;

import app.track.BaseTrack;

public final class GarveTorSelectionMenu extends MapSelectionMenu {

    public MenuButton hideRouteButton;
    /**
     * Table of the tracks this menu can hide; the query in updateMenu repeats the literal, so both
     * must change together.
     */
    public final static String dataTable = "DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14";

    public GarveTorSelectionMenu(MapActivity activity, CardView parentView) {
        super(activity, parentView);
    }

    @Override
    public final void buildMenu() {
        menuView = View.inflate(activity, R.layout.garvetor_selection_view_menu, null);
        MenuButton checkInButton = menuView.findViewById(R.id.checkInButton);
        // Mode 0: check-in.
        checkInButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, new GarveTorClickListener(this)));
        MenuButton detailsButton = menuView.findViewById(R.id.detailsButton);
        // The cast picks the Object overload, giving mode 1 (details); the uncast null below picks
        // the OverloadMarker overload, giving mode 2 (hide route).
        detailsButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, new GarveTorClickListener(this, (Object) null)));
        hideRouteButton = menuView.findViewById(R.id.hideRouteButton);
        hideRouteButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, new GarveTorClickListener(this, null)));
        initDirectionButton();
        initNavigateButton();
        initStopNavigateButton();
        // The menu goes into selectionMenuLayout, found from the view two parents above
        // parentView, and stays GONE until shown.
        RelativeLayout rl = (RelativeLayout) parentView.getParent().getParent();
        RelativeLayout l = rl.findViewById(R.id.selectionMenuLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l.addView(menuView, params);
        menuView.setVisibility(View.GONE);
        presenter = new ScreenKeeper(menuView);
    }

    @Override
    public final void updateMenu() {
        // The selection comes from the RegistrationsModel singleton; when none is selected,
        // neither the button nor the base menu is updated.
        Poi selectedGeo = (Poi) RegistrationsModel.getInstance().getSelectedGeometry();
        if(selectedGeo != null) {
            // The destination's "id" from its selection form, compared below with the track's
            // "fk_turmal".
            String turmalId = ApplicationController.instance.getServiceRegistry().formManager.getSelectionFormFromTableName(selectedGeo.description).getField("id").getValueText();
            // Only the first visible track returned is checked.
            ArrayList<BaseTrack> tracks = TrackDao.getInstance().queryTracks("dataTable='DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14' AND visible=1", false);
            if (tracks.size() > 0) {
                BaseTrack track = tracks.get(0);

                RegistrationsDao registrationsDao = RegistrationsDao.getDao(dataTable);
                Form schemaForm = ApplicationController.instance.getServiceRegistry().formManager.getFormFromTableName(dataTable);
                // Without a registration for the track's shape id the button is hidden.
                if (registrationsDao.populateFormByShapeId(schemaForm, track.trackId)) {
                    String turmalId2_Str = schemaForm.getField("fk_turmal").getValueText();
                    // Only an exact string match shows the button; a null fk_turmal hides it.
                    if(turmalId2_Str != null && turmalId2_Str.equals(turmalId)) {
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
            // Runs only for a non-null selection, after the button state is set.
            super.updateMenu();
        }
    }

}
