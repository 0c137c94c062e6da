package com.google.android.material.navigation;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import app.brivimex.SortMenuItemClickListener;
import app.map2.ClickAction;
import app.map3.InfoClickListener;
import app.map3.MapInfoFragment;
import app.mapbuttons.MapActionButton;
import app.mapbuttons.RecordFab;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.DeleteWaypointsClickListener;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.track.TrackManager;
import app.ui.mapbuttons.TrackClearButton;
import no.soldetec.ui.activities.PoiListActivity;

/**
 * The app's dialog button callbacks and holders that keep an owner (not a Material class). As a
 * holder (one-argument constructor) it only carries f, for example the map view that the zoom
 * tasks read; as a dialog callback, kind tells which dialog's button was pressed.
 */
public final class j_2 implements SelectionCallback, app.bratevel.LoginCallback, app.ui.listeners.FileChooserCallback,
        export.TaskCallback, com.google.android.gms.tasks.OnSuccessListener<Object>, com.google.android.gms.tasks.OnCompleteListener {
    public final int e;
    public final Object f;

    public j_2(Object owner, int kind) {
        this.f = owner;
        this.e = kind;
    }

    public j_2(Object owner) {
        this(owner, -1);
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        switch (e) {
            case 6: {
                // "OK" on the reason for sorting by GPS: the location permission is requested
                // (request code 1000, as for the GarveTor list).
                SortMenuItemClickListener listener = (SortMenuItemClickListener) f;
                ActivityCompat.requestPermissions(listener.fragment.requireActivity(),
                        new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1000);
                break;
            }
            case 13: {
                // "OK" on "delete hidden waypoints": every hidden point of the list is deleted, and
                // the map screen is told the points changed.
                PoiListActivity activity = ((DeleteWaypointsClickListener) f).activity;
                for (Poi poi : new ArrayList<>(activity.pois)) {
                    if (!poi.visible) {
                        PoiController.getInstance().deletePoi(poi, false);
                        activity.pois.remove(poi);
                    }
                }
                activity.adapter.notifyDataSetChanged();
                activity.poisChanged = true;
                activity.resultIntent.putExtra("hasPoisChanged", true);
                break;
            }
            case 15:
                // "Settings" on the high-accuracy location message opens the location settings.
                ((MapActionButton) f).getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 16: {
                // "OK" on "delete this track": the recording stops and is thrown away.
                RecordFab fab = (RecordFab) f;
                fab.recorder.stopRecording(fab.mapActivity, false, true);
                break;
            }
            case 17: {
                // "Yes" on "delete after the selected point": the selected point and those after it
                // go.
                TrackManager session = ((TrackClearButton) ((ClickAction) f).target).session;
                session.removeSelectedPoint(true);
                session.notifyListeners();
                break;
            }
            case 23: {
                // "Remove map" on the map information screen: the map, its tiles and its row go,
                // and the screen closes (MapInfoFragment.onObjectSaved does the removal).
                MapInfoFragment fragment = ((InfoClickListener) f).fragment;
                fragment.onObjectSaved(fragment.map.key, null, true);
                break;
            }
            case -1: {
                // "Yes" on "remove empty categories" of a My data category list: each category
                // with no registrations is deleted as the row's own delete does.
                no.soldetec.ui.fragments.MyDataCategoryFragment fragment = (no.soldetec.ui.fragments.MyDataCategoryFragment) f;
                app.storage2.RegistrationsDao dao = app.storage2.RegistrationsDao.getDao(fragment.categoryTableName);
                no.soldetec.data.model.metadata.Form categoryForm = no.soldetec.data.model.metadata.MetadataModel.getInstance().getFormFromTableName(fragment.categoryTableName);
                for (app.category.CategoryItem item : new ArrayList<>(fragment.categoryItems)) {
                    if (item.count == 0) {
                        new app.callbacks.DeleteCategoryCallback(fragment, item, dao, categoryForm).onSelectionChanged(dialog, action);
                    }
                }
                break;
            }
            case 18: {
                // "No thanks" on the notification question: the tracking settings are saved
                // without notifications, and the settings dialog closes.
                app.dialog.TrackingSettingsDialog fragment = ((app.dialog.PermissionDialogListener) f).fragment;
                app.dialog.TrackingSettingsDialog.saveTrackingSettings(fragment);
                fragment.dismiss();
                break;
            }
            case 19: {
                // "OK" on the notification question of the tile download: the permission is asked
                // for, and the download starts (its progress shows once notifications are on).
                app.alnozo.DownloadClickListener listener = (app.alnozo.DownloadClickListener) f;
                ActivityCompat.requestPermissions(listener.dialog.requireActivity(), new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
                listener.startTileDownload();
                break;
            }
            case 20: {
                // "Report now" on the drawer's report-issue dialog: an e-mail to support is started
                // in the user's mail app, its subject naming the app and its version.
                android.app.Activity activity = ((app.drawer.DrawerController) f).activity;
                String subject = activity.getString(no.soldetec.norgeskart.R.string.report_issue_button_label) + ": "
                        + activity.getString(no.soldetec.norgeskart.R.string.app_name);
                try {
                    subject += " " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
                    // the subject goes without the version
                }
                Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:support@helpdesk.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                activity.startActivity(Intent.createChooser(intent, activity.getString(no.soldetec.norgeskart.R.string.report_issue_now)));
                break;
            }
            case 21:
            case 25:
                // "No" on "delete the selected object", "OK" on "could not find the parent
                // registration": the dialog closes and nothing else happens.
                dialog.dismiss();
                break;
            case 26:
                // "Yes" on "delete changes" while drawing an area: the drawing is thrown away and
                // long pan works again (as for a route, DialogCallbackListener).
                if (action == DialogAction.POSITIVE) {
                    ((app.map.gesture.AreaClickListener) f).areaView.activity.mapView.setLongPanEnabled(true);
                    TrackManager.getInstance().reset();
                    TrackManager.getInstance().notifyListeners();
                }
                break;
            default:
                throw new IllegalStateException("Dialog action " + e + " is not implemented");
        }
    }

    /** The GarveTor password was renewed: what needed the login is done again. */
    @Override
    public void onLoginSucceeded() {
        switch (e) {
            case 5: {
                // the family choice of a trip fetches the family members again
                app.bratevel.GarvetorFamilyDialog dialog = (app.bratevel.GarvetorFamilyDialog) f;
                new garvetor.FamilyMembersTask(dialog).execute();
                break;
            }
            default: {
                // 8: the GarveTor profile fetches the user's data again
                bratevel.GarvetorProfileFragment fragment = (bratevel.GarvetorProfileFragment) f;
                fragment.loginTask = new garvetor.FetchUserDataTask(fragment);
                fragment.loginTask.execute();
                break;
            }
        }
    }

    /** No new password: the stored data is shown, or the profile (which needs it) closes. */
    @Override
    public void onLoginFailed() {
        switch (e) {
            case 5:
                ((app.bratevel.GarvetorFamilyDialog) f).refreshItems();
                break;
            default:
                ((bratevel.GarvetorProfileFragment) f).cancelAllAndClose();
                break;
        }
    }

    /** A file (kind 10, points' GPX import) or a folder (kind 11, registrations' import) was chosen. */
    @Override
    public void onFileChosen(app.ui.listeners.FileChooserBuilder chooser, java.io.File file) {
        switch (e) {
            case 10: {
                // The import joins the path and the name without a separator.
                no.soldetec.ui.activities.ExportPoisActivity activity = ((app.search.ExportPoisClickHandler) f).activity;
                activity.pathView.setText(file.getParent() + java.io.File.separator);
                activity.fileNameView.setText(file.getName());
                break;
            }
            default:
                ((app.search.ImportRegistrationsClickHandler) f).activity.pathView.setText(file.getAbsolutePath());
                break;
        }
    }

    /** Kind 24: all map tiles were deleted from the map list; the list measures them again. */
    @Override
    public void onDone() {
        com.google.android.material.bottomappbar.b_2 owner = (com.google.android.material.bottomappbar.b_2) f;
        ((app.map3.MapLayerListFragment) ((ClickAction) owner.f).target).reloadList();
    }

    /** Kind 9: the last known position goes to the location updater's callback first. */
    @Override
    public void onSuccess(Object lastLocation) {
        if (lastLocation != null) {
            ((location.LocationUpdater) f).callback.onLocationUpdate((android.location.Location) lastLocation);
        }
    }

    /** Kind 29: the Google sign-out has finished; a failure is logged (the app is signed out anyway). */
    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        if (!task.isSuccessful()) {
            android.util.Log.e("SignInHelper", "Google sign-out failed", task.getException());
        }
    }
}
