/*
 * Add-to-map floating button whose menu starts new registrations: a point at the map center, a
 * route or area drawing, GPS tracking, media capture, or a registration dialog. The button hides
 * while the location button's menu is expanded, while track cards are visible, or while a
 * RegistrationFragment is current. It rechecks this on a MapToggleEvent, a track state change, a
 * finished POI task or a back stack change. onStart registers with the event bus and refresh adds
 * the other three listeners; onStop removes all four. Expanding its own menu posts a PauseEvent,
 * updates the activity's add-menu state and rotates the icon.
 */
package app.mapbuttons;

import app.selection.AlertDialogBuilder;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.internal.OwnerDialogCallback;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;
import no.soldetec.ui.fragments.SubscriptionListFragment;
import no.soldetec.ui.fragments.registration.RegistrationFragment;

import app.support.MultiPurposeHelper;
import db.MessageListener;
import app.dialog.ImageCaptureFragment;
import app.dialog.TrackingSettingsDialog;
import app.map2.ButtonLifecycle;
import app.markers.PoiController;
import app.callback2.ApplicationModel;
import app.callback2.TrackerModel;
import registration.RegistrationsModel;
import app.search.MapTrackingMode;
import app.track.TrackManager;

public final class MapActionButton extends BaseActionButton implements ButtonLifecycle, MessageListener, ActionSelectListener,
        ExpandListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Menu item ids that onActionSelected compares against; they are assigned outside this class.
     */
    public int centerAction, routeAction, areaAction, trackingAction, mediaAction, newRegistrationAction, newRegistrationFromMapAction;

    public ValueAnimator rotationAnimator;
    public MapActivity mapActivity;
    /**
     * Angle in degrees by which drawImage rotates the icon around the button center.
     */
    public float rotation;
    public TrackerModel trackerModel;
    /**
     * Mirrors the location button's menu state from MapToggleEvent. onExpandedChanged takes its
     * own parameter and does not change this field.
     */
    public boolean expanded;
    public TrackManager trackManager;
    public FloatingActionMenu menu;
    public PoiController poiController;

    public MapActionButton(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        // Registration is needed for the @Subscribe method getMessage to receive events; onStop
        // unregisters.
        ApplicationController.eventBus.register(this);
    }

    @Override
    public void onStop() {
        // Undoes both refresh and onStart, so the two should be paired with one onStop.
        trackManager.removeListener(this);
        poiController.pendingTasks.remove(this);
        mapActivity.getSupportFragmentManager().removeOnBackStackChangedListener(this);
        ApplicationController.eventBus.unregister(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void release() {
        // Only mapActivity is cleared. onStop, refresh and updateVisibility all dereference it, so
        // none of them may run after release.
        mapActivity = null;
    }

    @Override
    public void refresh() {
        trackManager.addListener(this);
        poiController.pendingTasks.add(this);
        mapActivity.getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void getTaskFinished() {
        updateVisibility();
    }

    /** Like the other map buttons, the visibility is checked again when the back stack changes. */
    @Override
    public void onBackStackChanged() {
        updateVisibility();
    }

    /**
     * Delivered through Otto when LocationModeButton posts a MapToggleEvent.
     */
    @com.squareup.otto.Subscribe
    public void getMessage(MapToggleEvent event) {
        expanded = event.expanded;
        updateVisibility();
    }

    @Override
    public void onTrackStateChanged() {
        updateVisibility();
    }

    @Override
    public void onExpandedChanged(boolean expanded) {
        PauseEvent pauseEvent = new PauseEvent();
        pauseEvent.expanded = expanded;
        // Posts this menu's new state on the event bus for other subscribers.
        ApplicationController.eventBus.post(pauseEvent);

        // The activity's add-menu state is updated only while a profile is active.
        if (ApplicationController.hasActiveProfile()) {
            if (expanded) {
                mapActivity.setAddMenuExpanded(true);
            } else {
                mapActivity.setAddMenuExpanded(false);
            }
        }

        // Cancel any previous animations.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }

        if (expanded) {
            rotationAnimator = ValueAnimator.ofFloat(0F, 135F);
        } else {
            rotationAnimator = ValueAnimator.ofFloat(135F, 0F);
        }

        // Same animation as the location button: 0 to 135 degrees over 250 ms, cancelled and
        // restarted on each change.
        rotationAnimator.addUpdateListener(new m3.MapButtonRotationListener(this, 5));
        rotationAnimator.addListener(new androidx.appcompat.widget.MapButtonAnimatorListener(this, 12));
        rotationAnimator.setDuration(250L);
        rotationAnimator.start();
    }

    @Override
    public void onActionSelected(int actionId) {
        if (actionId == centerAction) {
            // Clears any selected POI and track before adding at the current map center.
            PoiController.getInstance().updatePoi(null);
            TrackManager.getInstance().setSelectedTrack(null);
            mapActivity.addAtPosition(mapActivity.mapView.getMapCenterLatLon());
        } else if (actionId == routeAction) {
            PoiController.getInstance().updatePoi(null);
            TrackManager.getInstance().setSelectedTrack(null);
            ApplicationModel applicationModel = mapActivity.applicationModel;
            RegistrationsModel registrations = applicationModel.locationTracker;
            TrackManager trackManager1 = applicationModel.trackStore;
            // The route and area branches differ only in the form table name and the isArea flag.
            // Both load the form, make it current, set isDeleting and clear isEditing, show the
            // cards, set the form name and notify listeners.
            Form form = registrations.metadata.getFormFromTableName("route_form");
            registrations.isDeleting = true;
            registrations.isEditing = false;
            registrations.currentForm = form;
            trackManager1.isArea = false;
            trackManager1.setCardsVisible(true);
            trackManager1.setFormName(form.getTableName());
            trackManager1.notifyListeners();
        } else if (actionId == areaAction) {
            // When isSupported(6) is false, a toast and the subscription list replace the area
            // workflow.
            if (MultiPurposeHelper.getSharedInstance().isSupported(6)) {
                PoiController.getInstance().updatePoi(null);
                TrackManager.getInstance().setSelectedTrack(null);
                ApplicationModel applicationModel = mapActivity.applicationModel;
                RegistrationsModel registrations = applicationModel.locationTracker;
                TrackManager trackManager1 = applicationModel.trackStore;
                Form form = registrations.metadata.getFormFromTableName("area_form");
                registrations.isDeleting = true;
                registrations.isEditing = false;
                registrations.currentForm = form;
                trackManager1.isArea = true;
                trackManager1.setCardsVisible(true);
                trackManager1.setFormName(form.getTableName());
                trackManager1.notifyListeners();
            } else {
                Toast.makeText(ApplicationController.instance.getApplicationContext(),
                        R.string.new_pro_subscription_required, Toast.LENGTH_LONG).show();
                SubscriptionListFragment.newInstance().show(mapActivity.getSupportFragmentManager(), "SubscriptionListFrg");
            }
        } else if (actionId == trackingAction) {
            MapActivity mapActivity1 = mapActivity;
            // Tracking requires fine location; coarse alone is not enough here, unlike the
            // location button. A missing permission leads to a request with START_TRACKING.
            if (androidx.core.content.ContextCompat.checkSelfPermission(mapActivity1, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                LocationManager locationManager =
                        (LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                String provider = locationManager.getBestProvider(criteria, true);
                // The same provider test as the location button: null, empty or passive-only
                // counts as location being off.
                if (provider == null || provider.length() <= 0 || LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(mapActivity);
                    builder.title(R.string.location_deactivated_title);
                    builder.content(R.string.location_deactivated_text);
                    builder.positiveText(R.string.location_deactivated_settings_button);
                    builder.negativeText(R.string.cancel);
                    builder.onPositive = new com.google.android.material.bottomappbar.b_2(this, 20);
                    builder.show();
                } else {
                    // Only below API 28, the device location mode must be high accuracy or sensors
                    // only. Any other mode shows a dialog with settings and record-track buttons
                    // and returns without opening the tracking dialog.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        try {
                            int locationMode = Settings.Secure.getInt(ApplicationController.instance.getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(mapActivity);
                                builder.title(R.string.location_hich_accuracy_on_title);
                                builder.content(R.string.location_high_accuracy_on_text);
                                builder.positiveText(R.string.location_deactivated_settings_button);
                                builder.negativeColor(mapActivity.getResources().getColor(R.color.md_red_500));
                                builder.negativeText(R.string.tool_record_track);
                                builder.onPositive = new com.google.android.material.navigation.j_2(this, 15);
                                builder.onNegative = new OwnerDialogCallback(this, 14);
                                builder.show();

                                return;
                            }
                        } catch (Settings.SettingNotFoundException settingNotFoundException) {
                            // A missing setting is only logged, and the flow goes on to the
                            // tracking dialog.
                            Log.e("AddToMapActionB", "Exception when checking power saving mode");
                        }
                    }
                    // Permission is granted
                    TrackingSettingsDialog trackingSettingsDialog =
                            TrackingSettingsDialog.newInstance(mapActivity);
                    trackingSettingsDialog.show(mapActivity.getSupportFragmentManager(), "StartTrackingDialogFragment");
                }
            } else {
                mapActivity1.requestLocationPermission(MapTrackingMode.START_TRACKING, true);
            }
        } else if (actionId == mediaAction) {
            RegistrationsModel registrationsModel = ApplicationController.instance.getServiceRegistry().locationTracker;
            Form form = registrationsModel.metadata.getFormFromTableName("Media");
            // Resets the shared Media form and marks file_complete false before capture starts.
            // The casts require the view's context to be a MapActivity.
            form.clearContent();
            registrationsModel.currentForm = form;
            form.getField("file_complete").setValueBoolean(false);
            ImageCaptureFragment captureMediaDialog =
                    ImageCaptureFragment.newInstance(((MapActivity) getContext()), true);
            captureMediaDialog.show(((MapActivity) getContext()).getSupportFragmentManager(),
                    "CaptureMediaDialogFrgm");
        } else if (actionId == newRegistrationAction) {
            // Both registration actions open the same dialog and differ only in the boolean
            // argument.
            ApplicationController.instance.getServiceRegistry().locationTracker.newRegistrationDialog(mapActivity, false);
        } else if (actionId == newRegistrationFromMapAction) {
            ApplicationController.instance.getServiceRegistry().locationTracker.newRegistrationDialog(mapActivity, true);
        }
    }

    @Override
    public void drawImage(Canvas canvas) {
        // save and restore keep the rotation confined to the icon, so the rest of the button's
        // drawing is not rotated.
        canvas.save();
        canvas.rotate(rotation, calculateCenterX(), calculateCenterY());
        super.drawImage(canvas);
        canvas.restore();
    }

    public void updateVisibility() {
        // Any one of the three conditions hides the button; only when none holds is it shown.
        if (expanded || trackManager.cardsVisible || mapActivity.getCurrentFragment() instanceof RegistrationFragment) {
            hideButton();
        } else {
            showButton();
        }
    }
}
