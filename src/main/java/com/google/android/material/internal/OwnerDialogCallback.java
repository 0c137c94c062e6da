package com.google.android.material.internal;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;

import app.brivimex.TripLoadTask;
import app.brivimex.TripsFragment;
import app.map2.ClickAction;
import app.map3.CacheSettingsFragment;
import app.map3.InfoClickListener;
import app.map3.MapInfoFragment;
import app.mapactions.MapToolbarClickListener;
import app.mapbuttons.LocationModeButton;
import app.markers.Poi;
import app.markers.PoiController;
import app.search.DeleteWaypointsClickListener;
import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.tasks.MapDeleteTask;
import app.track.TrackManager;
import app.ui.mapbuttons.TrackClearButton;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.PoiListActivity;

/**
 * The app's dialog button callbacks and holders that keep an owner (not a Material class); as a
 * callback, kind tells which dialog's button was pressed. owner is the owner;
 * com.google.android.material.bottomappbar.b_2 and SearchResultViewHolder read it back.
 */
public final class OwnerDialogCallback implements SelectionCallback, app.bratevel.LoginCallback, app.ui.listeners.FileChooserCallback, app.callback2.MapStateListener {
    public final int kind;
    public final Object owner;

    public OwnerDialogCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * A holder of its owner only: the map click result list reads the dialog back through f
     * (SearchResultViewHolder.presenter); the map view and the selection view keep one.
     */
    public OwnerDialogCallback(Object owner) {
        this(owner, -1);
    }

    /**
     * A holder of a number only (ApplicationModel.navigation): owner holds the number itself, since
     * ApplicationController checks owner each time the app comes to the foreground.
     */
    public OwnerDialogCallback(int kind) {
        this(Integer.valueOf(kind), kind);
    }

    /**
     * The map view's holder among the registry's listeners (ApplicationModel.notifyListeners, e.g.
     * when the zoom changes which categories show): the map is drawn again.
     */
    @Override
    public void scheduleRefresh() {
        ((View) owner).postInvalidate();
    }

    @Override
    public void onSelectionChanged(AlertDialogWrapper dialog, DialogAction action) {
        switch (kind) {
            case 5: {
                // "Refresh" on the BriviMex trip list: the trips are loaded again from the
                // service, replacing a load that is still running.
                TripsFragment fragment = (TripsFragment) owner;
                if (fragment.loadTask != null) {
                    fragment.loadTask.cancel(true);
                }
                fragment.loadTask = new TripLoadTask(fragment, true, true, 0);
                fragment.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;
            }
            case 11: {
                // "Stop" on the stop-download question: as the toolbar's stop action.
                MapActivity activity = ((MapToolbarClickListener) owner).activity;
                TileDownloadService service = activity.tileDownloadService;
                if (service != null) {
                    service.stopDownload();
                }
                activity.downloadProgressView.setVisibility(View.GONE);
                break;
            }
            case 12: {
                // "OK" on "delete all waypoints": every point of the list is deleted, and the map
                // screen is told the points changed.
                PoiListActivity activity = ((DeleteWaypointsClickListener) owner).activity;
                for (Poi poi : new ArrayList<>(activity.pois)) {
                    PoiController.getInstance().deletePoi(poi, false);
                }
                activity.pois.clear();
                activity.adapter.notifyDataSetChanged();
                activity.poisChanged = true;
                activity.resultIntent.putExtra("hasPoisChanged", true);
                break;
            }
            case 15: {
                // "Settings" on the location-is-off message opens the location settings.
                LocationModeButton button = (LocationModeButton) owner;
                button.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            }
            case 16: {
                // "No" on "delete after the selected point": the selected point and those before
                // it go.
                TrackManager session = ((TrackClearButton) ((ClickAction) owner).target).session;
                session.removeSelectedPoint(false);
                session.notifyListeners();
                break;
            }
            case 22: {
                // "Delete" on "delete all map tiles": the cache is emptied in the background; when
                // done, b_2 (kind 27) measures it again.
                CacheSettingsFragment fragment = (CacheSettingsFragment) ((ClickAction) owner).target;
                MapDeleteTask task = new MapDeleteTask(fragment.getActivity(), null);
                task.callback = new com.google.android.material.bottomappbar.b_2(this, 27);
                fragment.mapLoadTask = task;
                task.execute(new Void[0]);
                break;
            }
            case 23: {
                // "Delete" on "delete this map's tiles": the map's cache is emptied in the
                // background; when done, b_2 updates the memory figure.
                MapInfoFragment fragment = ((InfoClickListener) owner).fragment;
                MapDeleteTask task = new MapDeleteTask(fragment.getActivity(), fragment.map);
                task.callback = new com.google.android.material.bottomappbar.b_2(this, 0);
                task.execute(new Void[0]);
                break;
            }
            case -1: {
                // "Yes" on "delete all in list" of a My data category list: every registration of
                // the form goes (sort order -1, RegistrationsModel.deleteByCode), then the
                // categories are counted again.
                no.soldetec.ui.fragments.MyDataCategoryFragment fragment = (no.soldetec.ui.fragments.MyDataCategoryFragment) owner;
                registration.RegistrationsModel.getInstance().deleteByCode(fragment.form.getTableName(), -1, false);
                fragment.loadCategories();
                break;
            }
            case 6: {
                // "Log out" on the GarveTor account screen: the stored GarveTor login and session
                // go, and the screen shows the logged-out buttons.
                bratevel.GarveTorAccountFragment fragment = ((bratevel.AccountClickListener) owner).fragment;
                app.storage.GarveTorCredentialsDao.getInstance().clear();
                app.layers2.LayerConfig.setGarvetorSessionId(null);
                fragment.loggedInButtonLayout.setVisibility(View.GONE);
                fragment.loggedOutButtonLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 8: {
                // "Refresh" on the GarveTor toolbar: all GarveTor data is loaded again (load type
                // 1, as the about view's "activate" button does).
                bratevel.GarveTorTabFragment fragment = (bratevel.GarveTorTabFragment) owner;
                Intent intent = new Intent(fragment.requireActivity(), no.soldetec.norgeskart.ui.activities.GarveTorLoadActivity.class);
                intent.putExtra("loadType", 1);
                app.dravetra.AppUtil.openFragmentInPanel(fragment.requireActivity(), bratevel.GarvetorLoadFragment.class, intent, 1092, false);
                break;
            }
            case 14: {
                // "Record track" on the high-accuracy warning: the tracking settings open anyway.
                app.mapbuttons.MapActionButton button = (app.mapbuttons.MapActionButton) owner;
                app.dialog.TrackingSettingsDialog.newInstance(button.mapActivity)
                        .show(button.mapActivity.getSupportFragmentManager(), "StartTrackingDialogFragment");
                break;
            }
            case 18:
                // "No" on "download without Wi-Fi": the Wi-Fi-only box is ticked again.
                ((app.alnozo.DownloadClickListener) owner).dialog.onlyWiFiCheckBox.setChecked(true);
                break;
            case 20:
            case 24:
                // "No" on "delete all in list", "OK" on "could not find the parent registration":
                // the dialog closes and nothing else happens.
                dialog.dismiss();
                break;
            case 25: {
                // "Delete" on "delete media": the photo and video files of the registrations go
                // (everything is uploaded, onListItemClick checks that), then they are counted
                // again.
                if (action == DialogAction.POSITIVE) {
                    no.soldetec.ui.fragments.settings.SettingsListFragment fragment = (no.soldetec.ui.fragments.settings.SettingsListFragment) owner;
                    java.io.File extDir = fragment.getActivity().getExternalFilesDir(null);
                    if (extDir != null) {
                        for (String folder : new String[]{"videos", "images"}) {
                            java.io.File[] files = new java.io.File(extDir, folder).listFiles();
                            if (files != null) {
                                for (java.io.File file : files) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    new app.background.BackgroundTask(fragment).execute(new no.soldetec.data.model.metadata.Form[0]);
                }
                break;
            }
            default:
                throw new IllegalStateException("Dialog action " + kind + " is not implemented");
        }
    }

    /** The GarveTor password was renewed (kind 7): the family members are fetched again. */
    @Override
    public void onLoginSucceeded() {
        bratevel.FamilyMembersFragment fragment = (bratevel.FamilyMembersFragment) owner;
        new garvetor.FamilyMembersTask(fragment).execute(new Void[0]);
    }

    /** No new password (kind 7): the stored family members are shown. */
    @Override
    public void onLoginFailed() {
        bratevel.FamilyMembersFragment fragment = (bratevel.FamilyMembersFragment) owner;
        fragment.reloadMembers();
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }

    /** The folder for the points' GPX export was chosen (kind 9). */
    @Override
    public void onFileChosen(app.ui.listeners.FileChooserBuilder chooser, java.io.File file) {
        ((app.search.ExportPoisClickHandler) owner).activity.pathView.setText(file.getAbsolutePath());
    }
}
