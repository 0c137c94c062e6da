/*
 * A single final class implements many unrelated callback interfaces. The int e, fixed at
 * construction, decides which branch runs, and f holds the object the callback acts on, cast to
 * whatever type that branch expects. Map and dialog callbacks delete registrations, wipe GarveTor
 * data, open help PDFs, request permissions, queue check-in tasks after a login and refresh cache
 * and memory figures. Window-inset, size and font callbacks act on Material widgets, reading and
 * writing their private fields and methods through the reflective helpers get, set and call at the
 * end of the class. Instances built with the no-argument constructor keep a ConcurrentHashMap of
 * ClusterNode keyed by quad-key prefix: u files waypoints into clusters, v removes them, t links
 * neighbouring clusters, and m and w compute cluster centres.
 */
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentResultListener;
import androidx.core.view.OnApplyWindowInsetsListener;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.internal.OwnerDialogCallback;
import com.google.android.material.internal.ViewUtils;
import com.google.android.play.core.appupdate.zzk;
import com.google.android.play.core.appupdate.zzu;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.app.ActivityCompat;

import app.callback2.CallbackDispatcher;
import app.callback2.CultureHistoryItem;

import app.category.DataChangedEvent;
import app.category.DigiThemeRegListFragment;

import app.cluster.ClusterNode;

import app.dialog.HelpFileDialog;
import app.dialog.PermissionDialogListener;
import app.dialog.TrackingSettingsDialog;

import app.alnozo.DownloadClickListener;

import export.TaskCallback;

import fabsize.SizeProvider;

import com.google.android.material.resources.CancelableFontCallback;

import app.geometry.Coordinate;

import app.brivimex.SortMenuItemClickListener;

import util.ListUtils;

import androidx.core.view.WindowInsetsCompat;

import app.json.JsonDataEncoderContext;
import json.JsonEncoderConfig;

import app.layers2.LayerConfig;

import app.ui.listeners.DeleteTilesClickListener;

import app.map2.ClickAction;

import app.map3.CacheSettingsFragment;
import app.map3.CacheSizeTask;
import app.map3.InfoClickListener;
import app.map3.MapInfoFragment;
import app.map3.MapLayerListFragment;

import app.mapactions.MapToolbarClickListener;

import app.mapbuttons.MapActionButton;

import app.markers.Poi;
import app.markers.PoiController;

import androidx.appcompat.view.menu.MenuBuilder;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.CultureHistoryListFragment;

import com.google.android.play.core.appupdate.internal.zzaf;

import registration.RegistrationsModel;

import app.search.ExportPoisClickHandler;
import app.search.TrackGraphViewModel;

import app.selection.AlertDialogWrapper;
import app.selection.DialogAction;
import app.selection.SelectionCallback;
import app.selection.SelectionTextListener;

import app.storage.FamilyDao;
import app.storage.RegisteredVisitedDao;
import app.storage.GarveTorCredentialsDao;
import app.storage.GarveTorJoinedDao;
import app.storage.GarveTorPendingCheckIn;
import app.storage.GarveTorPendingDao;
import app.storage.GarveTorVisitedDao;

import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;

import app.sync.SyncRecord;
import app.sync.SyncState;

import app.tasks.MapDeleteTask;

import garvetor.CheckInAtDestTask;
import garvetor.GarveTorPendingOperation;

import bratevel.AccountClickListener;
import bratevel.GarveTorCompetitionFragment;
import bratevel.GarveTorTabFragment;
import bratevel.GarveTorViewModel;

import app.bratevel.LoginCallback;
import app.bratevel.GarveTorPendingCheckInDialog;

import projection.Projection;

import app.track.BaseTrack;
import app.track.TrackManager;

import app.ui.mapbuttons.TrackFinishButton;

import util.StringUtils;

// Shared callback object; e selects which action an instance performs on f.
public final class b_2 implements ViewUtils.OnApplyWindowInsetsListener, SizeProvider, CancelableFontCallback.ApplyFont, MenuBuilder.Callback, OnApplyWindowInsetsListener, zzaf, Toolbar.OnMenuItemClickListener, LoginCallback, SelectionCallback, FragmentResultListener, TaskCallback, SelectionTextListener {
    /**
     * Selects the action of the switch-based callbacks onDone and onSelectionChanged; the other
     * interface methods ignore it. The no-argument constructor sets 10, the single-argument
     * constructors set 18, 25 and 26, and the two-argument constructor takes any value.
     */
    public int e;
    /**
     * Target of every callback, cast separately in each method. For the clustering methods it is a
     * ConcurrentHashMap of ClusterNode keyed by quad-key prefix; otherwise it is a fragment,
     * listener, widget or config. If the object passed does not match the type a branch expects,
     * the cast fails with ClassCastException when that callback runs.
     */
    public final Object f;

    /**
     * Clustering instance: e is 10 and f is a fresh empty map, which u fills and v and t read.
     */
    public b_2() {
        this.e = 10;
        this.f = new ConcurrentHashMap();
    }

    public b_2(TrackGraphViewModel viewModel) {
        this(viewModel, 18);
    }

    public b_2(CultureHistoryListFragment fragment) {
        this(fragment, 25);
    }

    public b_2(DigiThemeRegListFragment fragment) {
        this(fragment, 26);
    }

    /**
     * Pairs any target with any action code, so the caller must pick an e whose branch casts f to
     * the type actually passed.
     */
    public b_2(Object f, int e) {
        this.e = e;
        this.f = f;
    }

    /**
     * Opens the help PDF at position i of the dialog's files array in an external viewer. Nothing
     * happens when the external files directory is null, for example when shared storage is not
     * available. A missing file, or a device with no activity for the intent, each shows a long
     * toast instead.
     */
    @Override
    public final void onItemText(int i, CharSequence charSequence) {
        String fileName = ((HelpFileDialog) this.f).files[i];
        ApplicationController applicationController = ApplicationController.instance;
        File externalFilesDir = applicationController.getApplicationContext().getExternalFilesDir(null);
        Uri uri;
        if (externalFilesDir != null) {
            File file = new File(externalFilesDir, fileName);
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    ApplicationController applicationController2 = ApplicationController.instance;
                    uri = FileProvider.getUriForFile(applicationController2.getApplicationContext(), applicationController2.getApplicationContext().getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Without this grant the viewer app could not read the content URI served by the
                // provider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    ((HelpFileDialog) this.f).getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(((HelpFileDialog) this.f).getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            Toast.makeText(((HelpFileDialog) this.f).getActivity(), "Could not find help file: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any fragment result refreshes the sign buttons; neither the key nor the bundle is examined.
     */
    @Override
    public final void onFragmentResult(String key, Bundle bundle) {
        ((GarveTorCompetitionFragment) this.f).refreshSignButtons();
    }

    /**
     * Copies the bottom, left and right system window insets into the widget's private margin
     * fields, then has it recompute its margins. The insets are returned as they came in, so they
     * are not consumed here.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        set(this.f, "extraBottomMarginWindowInset", windowInsets.getSystemWindowInsetBottom());
        set(this.f, "extraLeftMarginWindowInset", windowInsets.getSystemWindowInsetLeft());
        set(this.f, "extraRightMarginWindowInset", windowInsets.getSystemWindowInsetRight());
        call(this.f, "updateMargins");
        return windowInsets;
    }

    /**
     * Completion callback of a background task, branching on e.
     */
    @Override
    public final void onDone() {
        switch (this.e) {
            // After tiles are deleted, the size label is set to 0 MB directly instead of measuring
            // the cache again.
            case 19:
                ((TextView) ((DeleteTilesClickListener) ((CallbackDispatcher) this.f).owner).textView).setText("0 MB");
                return;
            case 27:
                // The cache list is refreshed and the clear button disabled. A new CacheSizeTask
                // is stored in sizeTask before it starts, so the fragment holds the running task.
                CacheSettingsFragment cacheFragment = (CacheSettingsFragment) ((ClickAction) ((OwnerDialogCallback) this.f).owner).target;
                cacheFragment.adapter.notifyDataSetChanged();
                cacheFragment.clearButton.setEnabled(false);
                CacheSizeTask task = new CacheSizeTask(cacheFragment);
                cacheFragment.sizeTask = task;
                task.execute(new Void[0]);
                return;
            // Any other e refreshes the memory usage shown by the MapInfoFragment.
            default:
                MapInfoFragment infoFragment = ((InfoClickListener) ((OwnerDialogCallback) this.f).owner).fragment;
                infoFragment.updateMemoryUsage();
                return;
        }
    }

    /**
     * Each of the three sides is stored only when its padding...SystemWindowInsets flag is true.
     * Only a change on the left or right triggers relayout; a new bottom inset is stored without
     * repositioning anything.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, ViewUtils.RelativePadding relativePadding) {
        boolean leftChanged;
        if ((Boolean) get(this.f, "paddingBottomSystemWindowInsets")) {
            set(this.f, "bottomInset", windowInsets.getSystemWindowInsetBottom());
        }
        boolean rightChanged = false;
        if ((Boolean) get(this.f, "paddingLeftSystemWindowInsets")) {
            // The Integer read by get is unboxed before != runs, so the values compare
            // numerically. Example: leftInset 0 and a new left inset of 48 make leftChanged true.
            leftChanged = (Integer) get(this.f, "leftInset") != windowInsets.getSystemWindowInsetLeft();
            set(this.f, "leftInset", windowInsets.getSystemWindowInsetLeft());
        } else {
            leftChanged = false;
        }
        if ((Boolean) get(this.f, "paddingRightSystemWindowInsets")) {
            boolean changed = (Integer) get(this.f, "rightInset") != windowInsets.getSystemWindowInsetRight();
            set(this.f, "rightInset", windowInsets.getSystemWindowInsetRight());
            rightChanged = changed;
        }
        // Any running menu and mode animators are cancelled before the cutout, the FAB translation
        // and the action menu position are recomputed for the new horizontal insets.
        if (leftChanged || rightChanged) {
            Animator animator = (Animator) get(this.f, "menuAnimator");
            if (animator != null) {
                animator.cancel();
            }
            Animator animator2 = (Animator) get(this.f, "modeAnimator");
            if (animator2 != null) {
                animator2.cancel();
            }
            call(this.f, "setCutoutStateAndTranslateFab");
            call(this.f, "setActionMenuViewPosition");
        }
        return windowInsets;
    }

    /**
     * Returning false leaves the item unhandled by this callback.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
    }

    /**
     * A null context throws NullPointerException with this message instead of being passed on.
     * Otherwise the result comes from a zzu built around the same f.
     */
    @Override
    public final Object zza() {
        Context context = ((zzk) this.f).zzb();
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        // Play Core's own provider makes the object from this same context provider.
        return ((zzaf) new zzu((zzk) this.f)).zza();
    }

    /**
     * Passes the item to the MapActivity reached through the f field of this f, and always reports
     * the click as handled by returning true.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ((MapActivity) ((androidx.appcompat.widget.c_2) this.f).f).onMenuItemClick(item);
        return true;
    }

    /**
     * After a good login, every pending check-in is wrapped in a CheckInAtDestTask and appended to
     * selectedItems. Only the task at the head is removed and executed here; the rest stay queued
     * in selectedItems.
     */
    @Override
    public final void onLoginSucceeded() {
        Iterator it = ((GarveTorPendingCheckInDialog) this.f).pendingItems.iterator();
        while (it.hasNext()) {
            CheckInAtDestTask checkInAtDestTask = new CheckInAtDestTask((GarveTorPendingCheckIn) it.next(), (GarveTorPendingCheckInDialog) this.f);
            ((GarveTorPendingCheckInDialog) this.f).selectedItems.add(checkInAtDestTask);
        }
        ((GarveTorPendingCheckInDialog) this.f).selectedItems.remove(0).execute(new Void[0]);
    }

    /**
     * After a failed login, a long message is shown, each pending check-in is marked as not
     * succeeded, and the adapter redraws the list.
     */
    @Override
    public final void onLoginFailed() {
        StringUtils.showMessage(ApplicationController.instance, R.string.garvetor_no_session_error_msg, 1);
        Iterator it = ((GarveTorPendingCheckInDialog) this.f).pendingItems.iterator();
        while (it.hasNext()) {
            GarveTorPendingCheckIn checkIn = (GarveTorPendingCheckIn) it.next();
            checkIn.succeeded = false;
            new GarveTorPendingOperation(checkIn, 4, R.string.garvetor_no_session_error_msg);
        }
        ((GarveTorPendingCheckInDialog) this.f).pendingAdapter.notifyDataSetChanged();
    }

    /**
     * Size callbacks for an ExtendedFloatingActionButton. Height is its measured height, and the
     * padding values come from its private fields.
     */
    @Override
    public final int l() {
        return ((ExtendedFloatingActionButton) this.f).getMeasuredHeight();
    }

    @Override
    public final int n() {
        return (Integer) get(this.f, "extendedPaddingEnd");
    }

    @Override
    public final int p() {
        return (Integer) get(this.f, "extendedPaddingStart");
    }

    /**
     * Width is the measured width minus the collapsed padding on both sides, plus the extended
     * start and end padding. Example: width 200, collapsed padding 16, start 20 and end 24 give
     * 200 - 32 + 44 = 212.
     */
    @Override
    public final int j() {
        return (((ExtendedFloatingActionButton) this.f).getMeasuredWidth() - ((Integer) call(this.f, "getCollapsedPadding") * 2)) + p() + n();
    }

    /**
     * Confirm callback of a selection dialog; e picks one of eleven branches, counting the
     * default.
     */
    @Override
    public final void onSelectionChanged(AlertDialogWrapper alertDialogWrapper, DialogAction dialogButton) {
        switch (this.e) {
            // Deactivates GarveTor. It clears the credentials and session id, deletes the points,
            // tracks and registrations of the listed data tables, and empties the family, visited,
            // joined and pending stores.
            case 13:
                GarveTorCredentialsDao.getInstance().clear();
                LayerConfig.setGarvetorSessionId(null);
                PointDao.getInstance().deleteByDatatable("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3");
                RegistrationsDao.getDao("DigiTheme_324a9681_dede_48ee_abaf_af76481f95e3").deleteAll();
                PointDao.getInstance().deleteByDatatable("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f");
                RegistrationsDao.getDao("DigiTheme_cc66a653_fc9b_4c63_9ce8_5ab99ae4f93f").deleteAll();
                TrackDao.getInstance().deleteByDataTable("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14", null);
                RegistrationsDao.getDao("DigiTheme_100ad3a3_8a02_442b_99eb_468b85bf1e14").deleteAll();
                RegistrationsDao.getDao("garvetor_friluftsraad").deleteAll();
                RegistrationsDao.getDao("garvetor_competitions").deleteAll();
                RegistrationsDao.getDao("garvetor_comp_dest").deleteAll();
                RegistrationsDao.getDao("garvetor_municip").deleteAll();
                RegistrationsDao.getDao("Municipalities").deleteAll();
                FamilyDao.getInstance().clearAll();
                RegisteredVisitedDao.getInstance().clearAll();
                GarveTorJoinedDao.getInstance().clear();
                GarveTorPendingDao.getInstance().clear();
                GarveTorVisitedDao.getInstance().clearAll();

                // The display_garvetor_about preference is set back to true before the
                // confirmation message is shown and the fragment navigates back.
                ApplicationController.instance.preferences.edit().putBoolean("display_garvetor_about", true).apply();
                StringUtils.showMessage(ApplicationController.instance, R.string.garvetor_deactivated, 0);
                ((AccountClickListener) this.f).fragment.navigateBack();

                // POI listeners and track maps are refreshed only when the host activity is a
                // MapActivity.
                if (((AccountClickListener) this.f).fragment.requireActivity() instanceof MapActivity) {
                    PoiController.getInstance().notifyListeners();
                    TrackManager.getInstance().invalidateMaps();
                }

                GarveTorViewModel viewModel = ((AccountClickListener) this.f).fragment.viewModel;
                // pendingUpdate is created on first use. LiveData.setValue must run on the main
                // thread, and it tells the observers that an update is pending.
                if (viewModel.pendingUpdate == null) {
                    viewModel.pendingUpdate = new androidx.lifecycle.MutableLiveData();
                }
                viewModel.pendingUpdate.setValue(Boolean.TRUE);
                break;
            case 15:
                // Asks for fine and coarse location with request code 1000; the activity's
                // permission-result callback receives that same code.
                ActivityCompat.requestPermissions(((GarveTorTabFragment) ((SortMenuItemClickListener) this.f).fragment).requireActivity(),
                        new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                        1000
                );
                alertDialogWrapper.dismiss();
                break;
            case 16:
                // Deletes the selected registration. The form is first filled from the stored
                // record with that shape id. With an active profile, an object that is not
                // LOCAL_ONLY is refused with a message.
                RegistrationsModel registrationsModel = ((MapToolbarClickListener) this.f).activity.services.registrations;
                SyncRecord selectedGeometry = registrationsModel.getSelectedGeometry();
                String errorMsg = null;
                if (selectedGeometry != null) {
                    String title = selectedGeometry.getTitle();
                    Form form = registrationsModel.metadata.getSelectionFormFromTableName(title);
                    RegistrationsDao.getDao(selectedGeometry.getTitle()).populateFormByShapeId(form, selectedGeometry.getId());
                    if (ApplicationController.instance.getServiceRegistry().activeProfile != null && selectedGeometry.getState() != SyncState.LOCAL_ONLY) {
                        errorMsg = ApplicationController.instance.getResources().getString(R.string.server_objects_can_not_be_deleted_locally);
                    } else if (ApplicationController.instance.getServiceRegistry().activeProfile != null || selectedGeometry.getState() == SyncState.LOCAL_ONLY) {
                        if ((selectedGeometry instanceof Poi) || (selectedGeometry instanceof BaseTrack)) {
                            if (!(selectedGeometry instanceof Poi)) {
                                registrationsModel.isDeleting = true;
                                registrationsModel.isEditing = false;
                            }
                            registrationsModel.deleteLocally2(selectedGeometry, form);
                            // Deleting a track also removes its start point marker
                            if (selectedGeometry instanceof BaseTrack && ((BaseTrack) selectedGeometry).label.equals("track_form")) {
                                Poi poi = registrationsModel.findTrackStartPoint(selectedGeometry.getTitle(), ((BaseTrack) selectedGeometry).trackId);
                                if (poi != null) {
                                    registrationsModel.layer.deletePoi(poi, true);
                                }
                            }
                        } else {
                            Log.e("RegistrationsModel", "No selected track or POI when deleting");
                        }
                    } else {
                        // With no active profile, an object that is not LOCAL_ONLY is deleted on a
                        // new thread by a DeletionTask given the model, the geometry, the form and
                        // code 12.
                        new Thread(new android.support.v4.media.DeletionTask(registrationsModel, selectedGeometry, form, 12)).start();
                    }
                }
                // When nothing is selected, or the delete went ahead, errorMsg stays null and no
                // message appears.
                if (errorMsg != null) {
                    ListUtils.showMessage(ApplicationController.instance, errorMsg, 1);
                    break;
                }
                break;
            // Result code 1 is set before finish, so the calling activity receives it.
            case 17:
                ((ExportPoisClickHandler) this.f).activity.setResult(1);
                alertDialogWrapper.dismiss();
                ((ExportPoisClickHandler) this.f).activity.finish();
                break;
            case 20:
                ((MapActionButton) this.f).mapActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
            // Long-press panning is re-enabled, then the session reloads its tracks before it is
            // reset, in that order.
            case 21:
                ((TrackFinishButton) ((ClickAction) this.f).target).activity.mapView.setLongPanEnabled(true);
                ((TrackFinishButton) ((ClickAction) this.f).target).session.loadTracks();
                ((TrackFinishButton) ((ClickAction) this.f).target).session.reset();
                break;
            // The settings are saved first; then the alert and the settings fragment are both
            // dismissed.
            case 23:
                TrackingSettingsDialog.saveTrackingSettings(((PermissionDialogListener) this.f).fragment);
                alertDialogWrapper.dismiss();
                ((PermissionDialogListener) this.f).fragment.dismiss();
                break;
            case 24:
                ((DownloadClickListener) this.f).startTileDownload();
                break;
            // Discards every unsaved culture-history item. Its form record is deleted, and the
            // item is removed through the ListIterator, which avoids
            // ConcurrentModificationException during the loop.
            case 25:
                Form cultureForm = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(((CultureHistoryListFragment) this.f).tableName);
                RegistrationsModel registrationsModel2 = ApplicationController.instance.getServiceRegistry().registrations;
                ListIterator itemListIterator = ((CultureHistoryListFragment) this.f).items.listIterator();
                while (itemListIterator.hasNext()) {
                    CultureHistoryItem item = (CultureHistoryItem) itemListIterator.next();
                    if (!item.saved) {
                        registrationsModel2.deleteForm(cultureForm, item.recordId, item.shapeId, true, null);
                        itemListIterator.remove();
                    }
                }
                ((CultureHistoryListFragment) this.f).adapter.notifyDataSetChanged();
                // Tracks are reloaded only under MapActivity. The log counts stored points whose
                // datatable matches the form's table, and a DataChangedEvent is posted on the
                // application event bus.
                if (((CultureHistoryListFragment) this.f).getActivity() instanceof MapActivity) {
                    ApplicationController.instance.getServiceRegistry().layers.loadTracks();
                }

                Log.d("CultureHistoryList", "NUm of all pois for culture " + PointDao.getInstance().countPoints("datatable LIKE '" + cultureForm.getTableName() + "'"));

                DataChangedEvent dataChangedEvent = new DataChangedEvent();
                ApplicationController.eventBus.post(dataChangedEvent);

                break;
            // Deletes every record with the fragment's code from its data table. For track_form it
            // also deletes the track_start_point records under code -1, then reloads the list.
            case 26:
                RegistrationsModel registrationsModel3 = ApplicationController.instance.getServiceRegistry().registrations;
                ((DigiThemeRegListFragment) this.f).getActivity();
                registrationsModel3.deleteByCode(((DigiThemeRegListFragment) this.f).dataTable, ((DigiThemeRegListFragment) this.f).code, true);
                if (((DigiThemeRegListFragment) this.f).dataTable.equals("track_form")) {
                    RegistrationsModel registrationsModel4 = ApplicationController.instance.getServiceRegistry().registrations;
                    ((DigiThemeRegListFragment) this.f).getActivity();
                    registrationsModel4.deleteByCode("track_start_point", -1, true);
                }
                ((DigiThemeRegListFragment) this.f).reloadRecords();
                break;
            // Any other e deletes map data with a MapDeleteTask kept in layerLoadTask. Its
            // callback, a j_2 made from this instance and 24, is set before execute runs.
            default:
                ((MapLayerListFragment) ((ClickAction) this.f).target).layerLoadTask = new MapDeleteTask(((MapLayerListFragment) ((ClickAction) this.f).target).getActivity(), null);
                MapDeleteTask deleteTask = ((MapLayerListFragment) ((ClickAction) this.f).target).layerLoadTask;
                deleteTask.callback = new com.google.android.material.navigation.j_2(this, 24);
                deleteTask.execute(new Void[0]);
                alertDialogWrapper.dismiss();
                break;
        }

    }

    /**
     * The loaded typeface becomes the collapsed typeface of the CollapsingTextHelper held in f.
     */
    @Override
    public final void apply(Typeface typeface) {
        com.google.android.material.internal.CollapsingTextHelper textHelper = (com.google.android.material.internal.CollapsingTextHelper) this.f;
        textHelper.setCollapsedTypeface(typeface);
    }

    /**
     * A new wrap-content LayoutParams object is built on each call.
     */
    @Override
    public final ViewGroup.LayoutParams q() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Writes obj as JSON to the writer using the config's object encoders, value encoders,
     * fallback encoder and null-skipping flag. checkActive runs after encoding and before the
     * flush. The writer is flushed but not closed, so it stays open for the caller.
     */
    public final void o(BufferedWriter bufferedWriter, Object obj) throws IOException {
        JsonEncoderConfig config = (JsonEncoderConfig) this.f;
        JsonDataEncoderContext jsonDataEncoderContext = new JsonDataEncoderContext(bufferedWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
        jsonDataEncoderContext.encodeObject(obj);
        jsonDataEncoderContext.checkActive();
        jsonDataEncoderContext.writer.flush();
    }

    /**
     * Sets the cluster's icon to the mean draw position of a sample of its collected items, which
     * must all be Poi. A cluster without items of its own is left untouched.
     */
    public static void m(ClusterNode cluster) {
        if (cluster.hasOwnItems()) {
            ArrayList arrayList = new ArrayList();
            cluster.collectItems(arrayList);
            double sumX = 0.0;
            int sampled = 0;
            int size = arrayList.size();
            if (size > 0) {
                // Larger clusters are sampled with a coarser step
                int step = 1;
                // The step is 1 up to 10 items, 2 up to 50, 5 up to 100, and size / 20 beyond
                // that, which keeps about 20 samples. Example: 240 items give step 12, so indices
                // 0, 12 … 228 are read, 20 points; 30 items give step 2 and 15 points.
                if (size > 10) {
                    step = 2;
                    if (size > 50) {
                        if (size > 100) {
                            step = size / 20;
                        } else {
                            step = 5;
                        }
                    }
                }
                double sumY = 0.0;
                for (int index = 0; index < size; index += step) {
                    sampled++;
                    Poi wpt = (Poi) arrayList.get(index);
                    sumX += wpt.drawData.x;
                    sumY += wpt.drawData.y;
                }
                // Index 0 is always read when size is positive, so sampled is at least 1 and the
                // division never divides by zero.
                cluster.icon.x = sumX / sampled;
                cluster.icon.y = sumY / sampled;
                return;
            }
            // An empty collection logs an error and leaves the icon where it was.
            Log.e("BaseClusterAlgorithm", "No waypoints when calculating cluster center");
        }
    }

    /**
     * Recomputes the centre of each root cluster that has items of its own.
     */
    public static void w(Vector rootClusters) {
        Iterator it = rootClusters.iterator();
        while (it.hasNext()) {
            ClusterNode cluster = (ClusterNode) it.next();
            if (cluster.hasOwnItems()) {
                m(cluster);
            }
        }
    }

    /**
     * Links each cluster in f to the clusters on its eight surrounding tiles when their centres
     * are close. zoom is zoomAdjustment + 1, capped at 20, and must match the prefix length u
     * used.
     */
    public final void t(int zoomAdjustment, Projection projection) {
        int zoom = Math.min(zoomAdjustment + 1, 20);
        Enumeration el = ((ConcurrentHashMap) this.f).elements();
        while (el.hasMoreElements()) {
            ClusterNode cluster = (ClusterNode) el.nextElement();
            if (cluster.hasOwnItems()) {
                boolean revaluateCenter = false;
                String[] neighbours = new String[8];
                Point anchor = cluster.anchor;
                Point neighbour = new Point(anchor.x - 1, anchor.y - 1);
                Point neighbour2 = new Point(anchor.x, anchor.y - 1);
                Point neighbour3 = new Point(anchor.x + 1, anchor.y - 1);
                Point neighbour4 = new Point(anchor.x - 1, anchor.y);
                Point neighbour5 = new Point(anchor.x + 1, anchor.y);
                Point neighbour6 = new Point(anchor.x - 1, anchor.y + 1);
                Point neighbour7 = new Point(anchor.x, anchor.y + 1);
                Point neighbour8 = new Point(anchor.x + 1, anchor.y + 1);
                // Keys are built in the order N, NE, E, SE, S, SW, W, NW, taking y - 1 as the row
                // above.
                neighbours[0] = projection.toQuadKey(neighbour2, zoom);
                neighbours[1] = projection.toQuadKey(neighbour3, zoom);
                neighbours[2] = projection.toQuadKey(neighbour5, zoom);
                neighbours[3] = projection.toQuadKey(neighbour8, zoom);
                neighbours[4] = projection.toQuadKey(neighbour7, zoom);
                neighbours[5] = projection.toQuadKey(neighbour6, zoom);
                neighbours[6] = projection.toQuadKey(neighbour4, zoom);
                neighbours[7] = projection.toQuadKey(neighbour, zoom);
                for (int i = 0; i < 8; i++) {
                    ClusterNode address = (ClusterNode) ((ConcurrentHashMap) this.f).get(neighbours[i]);
                    // A neighbour joins when it has items of its own, its icon x is not exactly
                    // 0.0, and its centre is at most 64 units away; a distance of exactly 64 still
                    // joins. Joining sets the neighbour's parent to this cluster and creates the
                    // children vector on first need.
                    if (address != null && address.hasOwnItems() && address.icon.x != 0.0 && !(cluster.icon.distanceTo(address.icon) > 64.0d)) {
                        if (cluster.children == null) {
                            cluster.children = new Vector(2);
                        }
                        address.parent = cluster;
                        cluster.children.add(address);
                        revaluateCenter = true;
                    }
                }
                // The centre is recomputed only when at least one neighbour was attached.
                if (revaluateCenter) {
                    m(cluster);
                }
            }
        }
    }

    /**
     * Groups waypoints into clusters keyed by the first zoom characters of their quad key,
     * creating and storing any missing cluster in f. It returns the clusters met, in encounter
     * order.
     */
    public final Vector u(ArrayList wpts, int zoomAdjustment) {
        String oldKey = null;
        ClusterNode cluster = null;
        // Example: zoomAdjustment 5 gives a 6-character prefix, and 25 is capped to 20. A quad key
        // shorter than zoom makes substring throw StringIndexOutOfBoundsException.
        int zoom = Math.min(zoomAdjustment + 1, 20);
        Vector thisLevel = new Vector();
        Iterator it = wpts.iterator();
        while (it.hasNext()) {
            Poi wpt = (Poi) it.next();
            String key = wpt.quadKey.substring(0, zoom);
            // The map is consulted only when the key differs from the previous waypoint's key. If
            // the list is not grouped by quad key, a cluster whose key reappears is added to
            // thisLevel again.
            if (oldKey == null || !oldKey.equals(key)) {
                ClusterNode cluster2 = (ClusterNode) ((ConcurrentHashMap) this.f).get(key);
                if (cluster2 == null) {
                    cluster2 = new ClusterNode();
                    cluster2.items = Collections.synchronizedList(new ArrayList());
                    cluster2.icon = new Coordinate();
                    cluster2.parent = null;
                    cluster2.children = null;
                    cluster2.visible = false;
                    cluster2.count = 0;
                    cluster2.countLabel = "";
                    cluster2.numberFormat = new DecimalFormat("#.0");
                    // The anchor tile is derived from the key; t builds the neighbour keys from
                    // this anchor.
                    cluster2.anchor = Projection.toTile(key);
                    cluster2.key = key;
                    ((ConcurrentHashMap) this.f).put(key, cluster2);
                }
                thisLevel.add(cluster2);
                oldKey = key;
                cluster = cluster2;
            }
            cluster.items.add(wpt);
        }
        return thisLevel;
    }

    /**
     * Removes waypoints from the clusters they are filed under, then drops from f any cluster left
     * empty.
     */
    public final void v(int zoomAdjustment, ArrayList wpts) {
        ClusterNode cluster;
        int zoom = Math.min(zoomAdjustment + 1, 20);
        Vector changedClusters = new Vector();
        Iterator<Poi> it = wpts.iterator();
        while (it.hasNext()) {
            Poi wpt = it.next();
            String prev = wpt.previousQuadKey;
            // When previousQuadKey is set and differs from quadKey, the old key is used, because
            // the cluster that still holds the waypoint was found under it. When previousQuadKey
            // is null or equal to quadKey, the current key is used.
            String key = (prev == null || prev.equals(wpt.quadKey)) ? wpt.quadKey.substring(0, zoom) : wpt.previousQuadKey.substring(0, zoom);
            ClusterNode cluster2 = (ClusterNode) ((ConcurrentHashMap) this.f).get(key);
            cluster = cluster2;
            if (cluster != null) {
                cluster.items.remove(wpt);
                // Each changed cluster is recorded once, so its count is checked only once below.
                if (!changedClusters.contains(cluster)) {
                    changedClusters.add(cluster);
                }
            }
        }
        Iterator it2 = changedClusters.iterator();
        while (it2.hasNext()) {
            ClusterNode cluster3 = (ClusterNode) it2.next();
            cluster3.countItems();
            // An emptied cluster is removed from f by its key, so a later u call creates a fresh
            // one for that key.
            if (cluster3.countItems() == 0) {
                ((ConcurrentHashMap) this.f).remove(cluster3.key);
            }
        }
        changedClusters.clear();
    }

    /**
     * Reads a field that the Material class (or one of its superclasses) keeps private; the
     * library parts of this class work on the real library objects' own state.
     */
    private static Object get(Object owner, String name) {
        try {
            return member(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Field.set unboxes an Integer value into an int field, and a type mismatch throws
     * IllegalArgumentException.
     */
    private static void set(Object owner, String name, Object value) {
        try {
            member(owner.getClass(), name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches the class and then each superclass for a declared field of that name and makes it
     * accessible. When a subclass shadows a name, the nearest declaration wins. A name found
     * nowhere throws IllegalStateException naming the field and the starting class.
     */
    private static java.lang.reflect.Field member(Class type, String name) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new IllegalStateException("No field " + name + " in " + type.getName());
    }

    /** Runs a method without arguments that the Material class keeps private. */
    private static Object call(Object owner, String name) {
        // Uses the same upward search as member, for a method without arguments. An exception
        // thrown inside the method arrives as InvocationTargetException, a
        // ReflectiveOperationException, and is rethrown wrapped in IllegalStateException.
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(owner);
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No method " + name + " in " + owner.getClass().getName());
    }
}
