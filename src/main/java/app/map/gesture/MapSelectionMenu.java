/*
 * Builds and controls the popup action menu for the current map selection. The visibility flags
 * and setters can be used before the menu exists. Each setter stores its flag and updates its
 * button only once the button is built, and buildMenu applies every stored flag when it inflates
 * the layout. The first click builds the menu hidden inside the card holder. After that, a click
 * on a hidden menu recomputes visibility from the selected POI, track or registration and shows
 * the menu through the presenter, and a click on a showing menu hides it.
 */
package app.map.gesture;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.callback2.TrackerModel;
import app.map.layers.MapLayerHelper;
import app.mapactions.ClearSelectionClickListener;
import app.mapactions.MapToolbarClickListener;
import app.mapactions.MediaCaptureClickListener;
import app.markers.Poi;
import app.markers.PoiController;
import screen.ScreenKeeper;
import app.sync.SyncRecord;
import app.support.TrackGraphTag;
import app.track.BaseTrack;
import app.track.TrackManager;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.MenuButton;
import registration.RegistrationsModel;
import w7.DisplayUtils;

public class MapSelectionMenu implements View.OnClickListener {

    public final MapActivity activity;
    public View menuView;
    public final View parentView;
    public final int menuWidth;
    public MenuButton urlButton, directionButton, navigateToButton, stopNavigateToButton, captureMediaButton, childSchemaButton;
    public MenuButton moveButton, elevationProfileButton, hideButton, deleteButton, schemaButton, editButton;
    public String url;
    /**
     * Stored visibilities, read when the buttons are created and kept between openings; direction,
     * navigate and stop-navigate start visible, the rest start hidden.
     */
    public boolean urlVisible = false, directionVisible = true, navigateVisible = true, stopNavigateVisible = true;
    public boolean schemaVisible = false, childSchemaVisible = false, moveVisible = false, captureMediaVisible = false;
    public boolean elevationVisible = false, editVisible = false, deleteVisible = false, hideVisible = false;

    /**
     * Created at the end of buildMenu, so it is null until the first build; closeMenu and
     * updateMenu check for that.
     */
    public ScreenKeeper presenter;
    /**
     * A single capture listener is kept with video disabled, and setCaptureMediaVisible updates
     * the selection it acts on.
     */
    public final MediaCaptureClickListener selectionState;

    public MapSelectionMenu(MapActivity activity, CardView parentView) {
        this.activity = activity;
        this.parentView = parentView;
        selectionState = new MediaCaptureClickListener();
        selectionState.mapActivity = activity;
        selectionState.allowVideo = false;
        DisplayUtils.dpToPx(48f, activity);
        // The menu is laid out 240 dp wide, converted to pixels and truncated to an int.
        float menuHeight = DisplayUtils.dpToPx(240f, activity);
        menuWidth = (int) menuHeight;
    }

    /**
     * Inflates the menu layout, wires every button and applies its stored flag, then adds the
     * menu, hidden, to the selection holder. It runs from the first onClick. The three init
     * methods need menuView, so they are called only from here.
     */
    public void buildMenu() {
        menuView = View.inflate(activity, R.layout.map_selection_view_menu, null);
        urlButton = (MenuButton) menuView.findViewById(R.id.urlButton);
        // The URL listener is attached here only if a URL was set before the build; otherwise
        // setUrl attaches it later.
        if (url != null) {
            urlButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                    new androidx.appcompat.app.OwnerClickListener(url, 18)));
        }
        urlButton.setVisibility(urlVisible ? View.VISIBLE : View.GONE);

        initDirectionButton();
        initNavigateButton();
        initStopNavigateButton();

        captureMediaButton = (MenuButton) menuView.findViewById(R.id.captureMediaButton);
        captureMediaButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this, selectionState));
        captureMediaButton.setVisibility(captureMediaVisible ? View.VISIBLE : View.GONE);

        // The typed null argument selects which action the listener performs
        elevationProfileButton = (MenuButton) menuView.findViewById(R.id.elevationProfileButton);
        elevationProfileButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapSelectionMenuListener(this, (TrackGraphTag) null)));
        elevationProfileButton.setVisibility(elevationVisible ? View.VISIBLE : View.GONE);

        schemaButton = menuView.findViewById(R.id.schemaButton);
        schemaButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapSelectionMenuListener(this, (SchemaOption) null)));
        schemaButton.setVisibility(schemaVisible ? View.VISIBLE : View.GONE);

        childSchemaButton = (MenuButton) menuView.findViewById(R.id.childSchemaButton);
        childSchemaButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapSelectionMenuListener(this)));
        childSchemaButton.setVisibility(childSchemaVisible ? View.VISIBLE : View.GONE);

        moveButton = (MenuButton) menuView.findViewById(R.id.moveButton);
        moveButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new androidx.appcompat.widget.c_2(activity)));
        moveButton.setVisibility(moveVisible ? View.VISIBLE : View.GONE);

        editButton = (MenuButton) menuView.findViewById(R.id.editButton);
        // Edit is the one button whose action listener is set directly, not passed through the
        // same wrapper as the other buttons.
        editButton.setOnClickListener(new MapSelectionMenuListener(this, 0));
        editButton.setVisibility(editVisible ? View.VISIBLE : View.GONE);

        deleteButton = (MenuButton) menuView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapToolbarClickListener(0, activity)));
        deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);

        hideButton = (MenuButton) menuView.findViewById(R.id.hideButton);
        hideButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new ClearSelectionClickListener()));
        hideButton.setVisibility(hideVisible ? View.VISIBLE : View.GONE);

        // Add menu view to cardholder
        ViewGroup cardHolderView = (RelativeLayout) ((RelativeLayout) parentView.getParent().getParent()).findViewById(R.id.selectionMenuLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardHolderView.addView(menuView, layoutParams);
        // Starting hidden makes the first onClick see GONE and go on to updateMenu, which fills in
        // the visibilities and shows the menu.
        menuView.setVisibility(View.GONE);
        presenter = new ScreenKeeper(menuView);
    }

    /**
     * Direction, navigate and stop-navigate are set up the same way as the inline buttons, each
     * reading its flag at build time.
     */
    public final void initDirectionButton() {
        directionButton = menuView.findViewById(R.id.directionButton);
        directionButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapSelectionMenuListener(this, (Object) null)));
        directionButton.setVisibility(directionVisible ? View.VISIBLE : View.GONE);
    }

    public final void initNavigateButton() {
        navigateToButton = menuView.findViewById(R.id.navigateToButton);
        navigateToButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapSelectionMenuListener(this, (NavigationOption) null)));
        navigateToButton.setVisibility(navigateVisible ? View.VISIBLE : View.GONE);
    }

    public final void initStopNavigateButton() {
        stopNavigateToButton = menuView.findViewById(R.id.stopNavigateToButton);
        stopNavigateToButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                new MapSelectionMenuListener(this, (StopNavigationOption) null)));
        stopNavigateToButton.setVisibility(stopNavigateVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also hands the selection to the shared capture listener, so capture acts on the record given
     * here even before the menu is built.
     */
    public final void setCaptureMediaVisible(boolean visible, SyncRecord selection) {
        captureMediaVisible = visible;
        selectionState.selection = selection;
        if (captureMediaButton != null)
            captureMediaButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setChildSchemaVisible(boolean visible) {
        childSchemaVisible = visible;
        if (childSchemaButton != null)
            childSchemaButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setDeleteVisible(boolean visible) {
        deleteVisible = visible;
        if (deleteButton != null)
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * One-way: no method here shows the direction button again. Since updateMenu calls this on
     * every run, the button stays hidden once the menu has opened.
     */
    public final void hideDirectionButton() {
        directionVisible = false;
        if (directionButton != null)
            directionButton.setVisibility(View.GONE);
    }

    public final void setEditVisible(boolean visible) {
        editVisible = visible;
        if (editButton != null)
            editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setElevationVisible(boolean visible) {
        elevationVisible = visible;
        if (elevationProfileButton != null)
            elevationProfileButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setHideVisible(boolean visible) {
        hideVisible = visible;
        if (hideButton != null)
            hideButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setMoveVisible(boolean visible) {
        moveVisible = visible;
        if (moveButton != null)
            moveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setNavigateVisible(boolean visible) {
        navigateVisible = visible;
        if (navigateToButton != null)
            navigateToButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The activate and deactivate options (MapSelectionMenuListener 4 and 6) have no button in
     * this menu's layout, so only their flags are kept.
     */
    public boolean activateVisible = false, deactivateVisible = false;

    public final void setActivateButtonVisible(boolean visible) {
        activateVisible = visible;
    }

    public final void setDeactivateButtonVisible(boolean visible) {
        deactivateVisible = visible;
    }

    public final void setSchemaVisible(boolean visible) {
        schemaVisible = visible;
        if (schemaButton != null)
            schemaButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the menu lazily on first use, then toggles it: a GONE menu is recomputed and shown,
     * and any other state closes it.
     */
    @Override
    public final void onClick(View view) {
        if (menuView == null) {
            buildMenu();
        }
        if (menuView.getVisibility() == View.GONE) {
            updateMenu();
        } else {
            closeMenu();
        }
    }

    public final void setStopNavigateVisible(boolean visible) {
        stopNavigateVisible = visible;
        if (stopNavigateToButton != null)
            stopNavigateToButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing before the menu is built, because presenter is still null.
     */
    public final void closeMenu() {
        if (presenter != null)
            presenter.hide();
    }

    /**
     * Stores the URL and flag for a later build. Once the menu is built, it also updates
     * visibility and replaces the click listener with one for the new URL.
     */
    public final void setUrl(String url, boolean urlVisible) {
        this.urlVisible = urlVisible;
        this.url = url;
        if (urlButton != null) {
            urlButton.setVisibility(urlVisible ? View.VISIBLE : View.GONE);
            urlButton.setOnClickListener(new androidx.appcompat.widget.c_2(25, this,
                    new androidx.appcompat.app.OwnerClickListener(url, 18)));
        }
    }

    public void updateMenu() {
        SyncRecord selection = activity.dataController.registrationsModel.getSelectedGeometry();
        // Delete needs a Poi or BaseTrack record. When a form matches the record title (used as a
        // table name), the form must also be editable and row-editable. With no form, the type
        // check alone decides.
        boolean canEdit = selection instanceof Poi;
        if (selection instanceof BaseTrack) {
            canEdit = true;
        }
        // Example: a BaseTrack whose title matches a form that is editable but not row-editable
        // leaves delete hidden; with no matching form, delete is shown.
        if (selection != null) {
            String title = selection.getTitle();
            Form form = ApplicationController.instance.getServiceRegistry().formModel.getSelectionFormFromTableName(title);
            if (form != null) {
                canEdit = canEdit && form.isEditable() && form.isRowEditable();
            }
        }
        setDeleteVisible(canEdit);

        // Hide is offered for any selection, but when a form matches the record's title, that form
        // must have a shape. Example: a record with no matching form shows hide.
        selection = activity.dataController.registrationsModel.getSelectedGeometry();
        canEdit = (selection != null);
        if (canEdit) {
            Form form = ApplicationController.instance.getServiceRegistry().formModel.getSelectionFormFromTableName(selection.getTitle());
            if (form != null) {
                canEdit = MapLayerHelper.hasShape(form);
            }
        }
        setHideVisible(canEdit);
        hideDirectionButton();

        // A selected POI takes priority over any selected track; the track branch is used only
        // when no POI is selected.
        Poi selectedPoi = PoiController.getInstance().selectedPoi;
        if (selectedPoi != null) {
            // Edit is shown only for the two POI description values below; description must not be
            // null, since equals is called on it.
            if (selectedPoi.description.equals("poi_form") || selectedPoi.description.equals("track_start_point"))
            {
                setEditVisible(true);
            } else {
                setEditVisible(false);
            }
            // Navigate and stop-navigate are mutually exclusive: a POI with navigateTo set shows
            // stop, otherwise it shows navigate.
            setStopNavigateVisible(selectedPoi.navigateTo);
            setNavigateVisible(!selectedPoi.navigateTo);
        } else {
            BaseTrack selectedTrack = ApplicationController.instance.getServiceRegistry().trackManager.selectedTrack;
            if (selectedTrack != null) {
                BaseTrack currentTrack = TrackerModel.getInstance().pendingTrack;
                // The ids are compared with longValue so equal boxed Longs match by value rather
                // than by identity, and both ids must be non-null. When the selected track is the
                // one pending in the tracker, edit, delete and direction are turned off and
                // elevation is turned on.
                if (currentTrack != null && currentTrack.trackId.longValue() == selectedTrack.trackId.longValue()) {
                    setEditVisible(false);
                    setDeleteVisible(false);
                    hideDirectionButton();
                    setElevationVisible(true);
                } else if (selectedTrack.recordingState == 1) {
                    RegistrationsModel data = activity.dataController.registrationsModel;
                    boolean canEditRegistration = false;
                    SyncRecord rec = data.getSelectedGeometry();
                    if (rec != null) {
                        String table = rec.getTitle();
                        // The form here comes from the registrations metadata, not from the
                        // selection-form lookup used earlier in this method.
                        Form form = data.metadata.getFormFromTableName(table);
                        TrackManager manager = ApplicationController.instance.getServiceRegistry().trackManager;
                        // Edit is refused in these cases: a POI while the track manager holds
                        // points; a non-POI with no form; or, when there is a form, data.text is
                        // set and differs from the form mode, the table is Media, a POI has a
                        // non-registration form, or the form is not editable or not row-editable.
                        // Because && binds tighter than ||, the last two checks apply to any
                        // record. Example: a non-POI with an editable, row-editable form for table
                        // Orders and null text is editable.
                        if ((rec instanceof Poi && manager.points.size() != 0) ||
                                (form == null && !(rec instanceof Poi)) ||
                                (form != null && ((data.text != null && !form.getMode().equals(data.text)) ||
                                        form.getTableName().equals("Media") ||
                                        (rec instanceof Poi && !form.isRegistration() ||
                                                !form.isEditable() ||
                                                !form.isRowEditable())
                                ))) {
                            canEditRegistration = false;
                        } else {
                            canEditRegistration = true;
                        }
                    }
                    setEditVisible(canEditRegistration);
                } else {
                    setEditVisible(false);
                    setHideVisible(false);
                    setDeleteVisible(false);
                    hideDirectionButton();
                }
            }
            // With no selected POI, both navigation buttons are hidden, whether or not a track is
            // selected.
            setStopNavigateVisible(false);
            setNavigateVisible(false);
        }

        // The menu is shown only once buildMenu has created the presenter.
        if (presenter != null) {
            presenter.show();
        }
    }
}
