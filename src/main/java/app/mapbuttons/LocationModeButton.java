/*
 * Location button that centers the map on the user and opens a menu of rotation and pan-lock
 * modes. A click first checks for a location permission and an enabled provider, showing a request
 * or a dialog instead when either is missing. On the first click the map starts following the
 * position; a click while following opens the menu. Choosing a menu item calls
 * MapActivity.setLocationMode, and updateIcon then redraws the icon from the map's follow state,
 * its pan lock and compass.mode. Expanding or collapsing the menu posts a MapToggleEvent and
 * rotates the icon.
 */
package app.mapbuttons;

import app.selection.AlertDialogBuilder;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.internal.OwnerDialogCallback;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.buttons.floatingaction.FloatingActionMenu;
import no.soldetec.ui.views.map.MapView;

import app.map2.ButtonLifecycle;
import map.orientation.CompassController;
import projection.CoordinateConverter;
import r.OneBasedIndex;
import app.search.MapTrackingMode;

public final class LocationModeButton extends BaseActionButton implements ButtonLifecycle, View.OnClickListener, ActionSelectListener, ExpandListener {
    public static final int NONE = 0;
    /**
     * Menu item ids used both to match selections and to show or hide items; they are assigned
     * outside this class. If two are equal, the first matching branch in onActionSelected wins.
     */
    public int compassAction, northUpAction, northUpLockedAction, courseAction, rotationLockedAction, rotationUnlockedAction;

    /**
     * The constructor sets none of these references, yet onClick, onActionSelected and updateIcon
     * dereference mapActivity, compass and menu.
     */
    public MapActivity mapActivity;
    public CompassController compass;
    public FloatingActionMenu menu;
    /**
     * Kept so a later expand or collapse can cancel a rotation still running.
     */
    public ValueAnimator rotationAnimator;

    public LocationModeButton(Context context) {
        super(context);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onExpandedChanged(boolean expanded) {
        // MapActionButton subscribes to this event and hides itself while this menu is expanded.
        MapToggleEvent mapToggleEvent = new MapToggleEvent();
        mapToggleEvent.expanded = expanded;
        ApplicationController.eventBus.post(mapToggleEvent);

        // Cancel any previous animations.
        if (rotationAnimator != null) {
            // Cancelling stops two animators from driving the rotation at once. The new one starts
            // from its fixed start value, 0 or 135, and not from the current angle.
            rotationAnimator.cancel();
        }

        if (expanded) {
            // Opening rotates the icon from 0 to 135 degrees over 250 ms; closing reverses it.
            rotationAnimator = ValueAnimator.ofFloat(0F, 135F);
        } else {
            rotationAnimator = ValueAnimator.ofFloat(135F, 0F);
        }

        rotationAnimator.addUpdateListener(new m3.MapButtonRotationListener(this, 6));
        rotationAnimator.addListener(new androidx.appcompat.widget.MapButtonAnimatorListener(this, 13));

        rotationAnimator.setDuration(250L);
        rotationAnimator.start();
    }

    @Override
    public void onActionSelected(int actionId) {
        // The mode numbers match updateIcon: 2 gives the compass icons, 3 the course icons, and
        // any other value the plain location icons.
        if (actionId == compassAction) {
            mapActivity.setLocationMode(true, 2, mapActivity.mapView.panLocked);
        } else if (actionId == northUpAction) {
            mapActivity.setLocationMode(true, 1, mapActivity.mapView.panLocked);
        } else if (actionId == courseAction) {
            mapActivity.setLocationMode(true, 3, mapActivity.mapView.panLocked);
        } else if (actionId == northUpLockedAction) {
            mapActivity.setLocationMode(true, 1, mapActivity.mapView.panLocked);
        } else if (actionId == rotationLockedAction) {
            // The two lock actions keep the current compass mode and change only the pan-lock
            // argument.
            mapActivity.setLocationMode(true, compass.mode, true);
        } else if (actionId == rotationUnlockedAction) {
            mapActivity.setLocationMode(true, compass.mode, false);
        }

        // The icon is refreshed after every selection, even for an id that matches no branch.
        updateIcon();
    }

    @Override
    public void onClick(View view) {
        MapActivity activity1 = mapActivity;
        // The runtime check applies only from API 23. Either fine or coarse location is enough,
        // since 0 means granted. Otherwise a request with LOCATION_IN_CENTER replaces the click,
        // and no zoom or icon update follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity1, Manifest.permission.ACCESS_FINE_LOCATION)
                    != 0
                    && androidx.core.content.ContextCompat.checkSelfPermission(activity1, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != 0) {
                mapActivity.requestLocationPermission(MapTrackingMode.LOCATION_IN_CENTER, true);
                return;
            }
        }

        LocationManager locationManager = (LocationManager) activity1.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With empty criteria and enabledOnly true this returns the best enabled provider or null.
        // A result of only the passive provider counts as location being off.
        String provider = locationManager.getBestProvider(criteria, true);

        if (provider == null || provider.length() <= 0 || LocationManager.PASSIVE_PROVIDER.equals(provider)) {
            // Location services are not enabled (GPS or network)
            AlertDialogBuilder builder = new AlertDialogBuilder(mapActivity);
            builder.title(R.string.location_deactivated_title);
            builder.content(R.string.location_deactivated_text);
            builder.positiveText(R.string.location_deactivated_settings_button);
            builder.negativeText(R.string.location_deactivated_ignore_button);
            // The dialog replaces the click; the method returns before centering or zooming.
            builder.onPositive = new OwnerDialogCallback(this, 15);
            builder.show();
            return;
        }

        MapView view1 = activity1.mapView;
        boolean isCentered = view1.slaveToPosition;

        // A click while not following starts following and keeps the current compass mode and pan
        // lock. A toast hints at the menu until hasUsedLocationMenu is stored.
        if (!isCentered) {
            // Just center
            activity1.setLocationMode(true, compass.mode, view1.panLocked);

            if (!ApplicationController.instance.preferences.getBoolean("hasUsedLocationMenu", false)) {
                Toast.makeText(getContext(), R.string.info_about_location_menu, Toast.LENGTH_LONG).show();
            }
        } else {
            // Recording that the menu was used stops the toast hint on later centering clicks;
            // commit writes the value synchronously.
            ApplicationController.instance.preferences.edit().putBoolean("hasUsedLocationMenu", true).commit();
            // Open menu
            switch (OneBasedIndex.of(compass.mode)) {
                case 0:
                    menu.hideItem(northUpAction);
                    menu.hideItem(northUpLockedAction);
                    menu.showItem(compassAction);
                    menu.showItem(courseAction);
                    break;

                case 1:
                    menu.showItem(northUpAction);
                    menu.hideItem(northUpLockedAction);
                    menu.hideItem(compassAction);
                    menu.showItem(courseAction);
                    break;

                case 2:
                    menu.hideItem(northUpAction);
                    menu.showItem(northUpLockedAction);
                    menu.showItem(compassAction);
                    menu.hideItem(courseAction);
                    break;

                default:
                    break;
            }

            // The lock item offered is always the opposite of the current pan-lock state.
            if (mapActivity.mapView.panLocked) {
                menu.hideItem(rotationLockedAction);
                menu.showItem(rotationUnlockedAction);
            } else {
                menu.hideItem(rotationUnlockedAction);
                menu.showItem(rotationLockedAction);
            }

            menu.toggle();
        }

        // Zoom in when the map is zoomed out too far
        MapView view2 = activity1.mapView;

        // Runs after both the centering and the menu paths. With a CoordinateConverter projection
        // the threshold is 10, so zoom 9 jumps to 14; with any other projection zoom 7 is below 8
        // and jumps to 12.
        int zoom = 0;
        if (view2.getProjection() instanceof CoordinateConverter) {
            zoom = 2;
        }

        if (view2.getZoom() < zoom + 8) {
            zoom = zoom + 12;
            view2.setZoomLevel(zoom);
        }

        updateIcon();
    }

    /**
     * Picks one of seven icons. Following with pan lock uses the locked variants, following alone
     * the plain variants, and any other state the idle icon, including pan lock while not
     * following.
     */
    public void updateIcon() {
        // Change button image
        if (mapActivity.mapView.slaveToPosition && mapActivity.mapView.panLocked) {
            if (compass.mode == 2) {
                setImageResource(R.drawable.ic_rotate_compass_locked_white);
            } else if (compass.mode == 3) {
                setImageResource(R.drawable.ic_rotate_course_locked_white);
            } else {
                setImageResource(R.drawable.ic_my_location_locked);
            }
        } else if (mapActivity.mapView.slaveToPosition) {
            if (compass.mode == 2) {
                setImageResource(R.drawable.ic_rotate_compass_white);
            } else if (compass.mode == 3) {
                setImageResource(R.drawable.ic_rotate_course_white);
            } else {
                setImageResource(R.drawable.ic_my_location);
            }
        } else {
            setImageResource(R.drawable.ic_my_location_idle);
        }
    }
}
