/*
 * Shows the categories of one data form (points, routes, tracks, areas or live points, picked by
 * the "DataTable" argument) as a checkable list and stores each category's visibility in shared
 * preferences. Checking a category pushes that visibility into point or track storage and
 * refreshes the map when hosted in MapActivity. Row callbacks open a delete confirmation, a style
 * dialog or the registrations of one category. File import and export run through activity results
 * 10 and 11, with the save picker started from a FileActionRequest on the event bus.
 * onActivityCreated must resolve form and categoryTableName before onResume calls loadCategories,
 * and sharedFile and progressDialog carry state from an export's start to its completion
 * callbacks.
 */
package no.soldetec.ui.fragments;

import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;

import export.OnExportDoneListener;
import export.ExportPoisTask;
import export.ExportStepListener;
import export.TrackImportTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;

import app.gpx.ExportCallback;
import app.gpx.ExportTracksTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.list.MapRowActions;
import app.list.DataRowAdapter;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.CultureHistoryListActivity;
import no.soldetec.ui.activities.DigiThemeRegistrationListActivity;
import no.soldetec.ui.activities.MapActivity;

import app.dialog.LivePointCategoryDialog;
import app.dialog.CategoryDialogListener;
import app.dialog.PoiCategoryDialog;
import app.dialog.ShareGpxFragment;
import app.dialog.FileActionRequest;
import app.dialog.TrackStyleDefaults;
import app.dialog.AreaIconDialog;

import util.CategoryUtil;

import app.storage2.RegistrationsDao;
import app.storage2.PointDao;
import app.storage2.TrackDao;

import app.category.GpxImportTask;
import app.category.DataChangedEvent;
import app.category.GpxImportStarter;
import app.category.DigiThemeRegListFragment;
import app.category.CategoryMenuListener;
import app.category.AddCategoryClickListener;
import app.category.CategoryCountTask;
import app.category.CategoryItem;

import app.track.BaseTrack;
import app.track.TrackManager;

import app.markers.Poi;
import app.markers.PoiController;

import com.squareup.otto.Subscribe;

import registration.RegistrationsModel;

import app.dravetra.GeoFileUtils;

import util.StringUtils;

import app.map2.ClickAction;

import app.lifecycle.ActivityTracker;

import androidx.core.content.ContextCompat;

import app.callbacks.DeleteCategoryCallback;

public class MyDataCategoryFragment extends Fragment implements MapRowActions, OnExportDoneListener, CategoryDialogListener, ExportCallback, ExportStepListener {


    //Fields
    public File sharedFile = null;
    /**
     * Kept in RegistrationsModel.pendingTasks only between onStart and onStop, and only when getActivity() is a
     * MapActivity.
     */
    public final GpxImportStarter mapListener = new GpxImportStarter(this);
    /**
     * Set in onActivityCreated from the form's table: 90000 for poi_form, 70000 for route_form,
     * 80000 for track_form, 100000 for area_form and 30000 for live_point_form; any other table
     * leaves it at -1.
     */
    public int categoryBaseCode = -1;
    /**
     * The data form whose categories are listed, resolved from the "DataTable" argument; nearly
     * every method reads its table name or shape.
     */
    public Form form;
    /**
     * Codelist table holding this form's categories, read by loadCategories, onShowDetails,
     * onSelectItem and onLoadArea; it stays null for tables not matched in onActivityCreated.
     */
    public String categoryTableName = null;
    /**
     * Replaced on each loadCategories. Its indexes line up with categoryItems because both are
     * filled in one loop, so an adapter position indexes either list.
     */
    public ArrayList<CodelistEntry> categoryEntries;
    public static final int defaultCode = 0;
    public MaterialButton adminCategoriesButton;
    /**
     * Set only when a track export starts in onActivityResult for request 11; onDone and
     * onExportFinished dismiss it and set it back to null.
     */
    public AlertDialogWrapper progressDialog = null;
    public final ArrayList listItems = new ArrayList<>();
    /**
     * Rows handed to DataRowAdapter; the position arguments of the row callbacks index into this
     * list.
     */
    public final ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    public Toolbar toolbar = null;
    public ListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fields outlive a recreated view, so old rows are dropped here. loadCategories
        // refills them in onResume.
        categoryItems.clear();
        listItems.clear();

        View v = inflater.inflate(R.layout.fragment_data_list, container, false);

        listView = v.findViewById(android.R.id.list);
        // The empty view is shown by ListView whenever the adapter has no rows, for example a form
        // with no categories.
        listView.setEmptyView(v.findViewById(android.R.id.empty));

        toolbar = v.findViewById(R.id.toolbarActionbar);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_overflow));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new ClickAction(this, 21));

        LinearLayout bottomButtonLayout = v.findViewById(R.id.buttonLayout);
        View separator = v.findViewById(R.id.separator);

        adminCategoriesButton = v.findViewById(R.id.adminCategoriesButton);
        // The add button's listener holds this fragment; onActivityCreated later hides the button
        // for live points.
        adminCategoriesButton.setOnClickListener(new AddCategoryClickListener(this));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String dataTable = bundle.getString("DataTable");
            form = ApplicationController.instance.getServiceRegistry().metadataModel.getFormFromTableName(dataTable);
            // Each recognised form table picks a category base code and category table; an
            // unrecognised table leaves both at their defaults of -1 and null.
            if(form.getTableName().equals("poi_form")) {
                categoryBaseCode = 90000;
                categoryTableName = "category_poi";
            } else if (form.getTableName().equals("route_form")) {
                categoryBaseCode = 70000;
                categoryTableName = "category_route";
            } else if (form.getTableName().equals("track_form")) {
                categoryBaseCode = 80000;
                categoryTableName = "category_track";
            } else if (form.getTableName().equals("area_form")){
                categoryBaseCode = 100000;
                categoryTableName = "category_area";
            } else if (form.getTableName().equals("live_point_form")){
                categoryBaseCode = 30000;
                categoryTableName = "LivePointCategory";
            }
        }

        // Live point forms get no button for adding categories; every other form shows it.
        if(form.getTableName().equals("live_point_form")) {
            adminCategoriesButton.setVisibility(View.GONE);
        } else {
            adminCategoriesButton.setVisibility(View.VISIBLE);
        }

        toolbar.setTitle(form.getTitle());
        toolbar.inflateMenu(R.menu.export_import_context);
        // Forms without file support hide the share, store and load actions, while live point
        // forms additionally make the KML services and remove-empty-categories actions visible.
        if(!form.isFileSupport()) {
            toolbar.getMenu().findItem(R.id.action_share_file).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_store_file).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_load_file).setVisible(false);
        }
        if(form.getTableName().equals("live_point_form")) {
            toolbar.getMenu().findItem(R.id.action_live_kml_services).setVisible(true);
            toolbar.getMenu().findItem(R.id.action_remove_empty_categories).setVisible(true);
        }
        // Every toolbar menu click is handled by CategoryMenuListener, which is given this
        // fragment.
        toolbar.setOnMenuItemClickListener(new CategoryMenuListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Categories are reloaded on every onResume, so checked states and counts reflect changes made
        // while the screen was away.
        ApplicationController.instance.getServiceRegistry().setActivity(getActivity());
        Intent intent = new Intent();
        intent.putExtra("DeletePerformed", false);
        // The host activity is registered with the service registry and ActivityTracker before the
        // list reloads.
        ActivityTracker.getInstance().track(getActivity());
        loadCategories();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("DeletePerformed", false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here means the two @Subscribe getMessage methods receive FileActionRequest
        // and DataChangedEvent only between onStart and onStop.
        ApplicationController.eventBus.register(this);
        if(getActivity() instanceof MapActivity) {
            // Must stay paired with the removal in onStop, or the listener stays registered after the
            // screen goes.
            RegistrationsModel.getInstance().pendingTasks.add(mapListener);
        }
    }

    @Override
    public void onStop() {
        if(getActivity() instanceof MapActivity) {
            RegistrationsModel.getInstance().pendingTasks.remove(mapListener);
        }
        // Unregistering mirrors onStart, so no events reach a stopped fragment.
        ApplicationController.eventBus.unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void closeScreen() {
        // Inside MapActivity this screen is a back-stack entry, so popping it returns to the
        // previous panel; a standalone host is finished with result code 900 for its caller.
        if(getActivity() instanceof MapActivity) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().setResult(900);
            getActivity().finish();
        }
    }

    @Override
    public void onSelectItem(int position) {
        // Opens a delete confirmation for the row; the deletion itself runs in
        // DeleteCategoryCallback when the positive button is pressed.
        CategoryItem item = categoryItems.get(position);

        // This local form shadows the field and is the form of the category table, not the listed
        // data form; it is handed to the delete callback with the matching DAO.
        Form form = MetadataModel.getInstance().getFormFromTableName(categoryTableName);
        RegistrationsDao dao = RegistrationsDao.getDao(categoryTableName);

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.delete_category_title);
        builder.setMessage(R.string.delete_category_message);
        builder.setPositiveButton(R.string.delete);
        builder.positiveCallback = new DeleteCategoryCallback(this, item, dao, form);
        builder.setNegativeButton(R.string.cancel);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.autoDismiss = true;
        builder.create();
    }

    @Override
    public void onDeleteItem(final int position) {

        // Opens the registrations of the category at position: as a panel fragment inside
        // MapActivity, otherwise as an activity. Both paths pass the same four values: data table,
        // category title, shape ordinal and category code.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if(getActivity() instanceof MapActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("DataTable", form.getTableName());
            bundle.putString("Title", categoryEntries.get(position).getTitle());
            bundle.putInt("Shape", form.getShape().ordinal());
            bundle.putInt("Code", categoryEntries.get(position).getCode());

            Fragment fragment;
            // culture_history_form gets its own list screen; every other form uses the generic
            // registration list.
            if (form.getTableName().equals("culture_history_form")){
                fragment = new CultureHistoryListFragment();
            } else {
                fragment = new DigiThemeRegListFragment();
            }

            fragment.setArguments(bundle);
            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            // The list is added rather than replaced and put on the back stack, so going back
            // returns to this category list.
            ft.add(R.id.rightPanelContent, fragment, null);
            ft.addToBackStack(null);
            ft.commit();
        }
        else
        {
            Intent intent;
            if (form.getTableName().equals("culture_history_form")){
                intent = new Intent(getActivity(), CultureHistoryListActivity.class);
            } else {
                intent = new Intent(getActivity(), DigiThemeRegistrationListActivity.class);
            }

            intent.putExtra("DataTable", form.getTableName());
            intent.putExtra("Title", categoryEntries.get(position).getTitle());
            intent.putExtra("Shape", form.getShape().ordinal());
            intent.putExtra("Code", categoryEntries.get(position).getCode());

            // Request code 3 lets onActivityResult forward certain result codes of the list
            // activity to this screen's own caller.
            startActivityForResult(intent, 3);

        }
    }

    @Override
    public void onShowDetails(int position) {
        // Finds the codelist entry whose code matches the row by linear search; if no entry
        // matches, no dialog is shown.
        CategoryItem item = categoryItems.get(position);
        CodelistEntry entry = null;
        List<CodelistEntry> entries = ApplicationController.instance.getServiceRegistry().codelists.getEntries(categoryTableName);

        for(CodelistEntry curEntry : entries) {
            if(curEntry.getCode() == item.code) {
                entry = curEntry;
                break;
            }
        }

        if(entry != null) {
            PoiCategoryDialog categoryDialog = PoiCategoryDialog.newInstance(entry);
            categoryDialog.listener = this;
            categoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialogFragment");
        }
    }

    @Override
    public void onLoadArea(int position) {
        // The dialog is chosen in this order: the live point table first, then point shape, then
        // polyline, and any other shape is treated as an area. For example, route_form is a
        // polyline, so TrackStyleDefaults opens with category_route and base code 70000.
        CodelistEntry categoryItem = categoryEntries.get(position);

        if(form.getTableName().equals("live_point_form")) {
            LivePointCategoryDialog liveCategoryDialog = new LivePointCategoryDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("code", categoryItem.getCode());
            liveCategoryDialog.setArguments(bundle);
            liveCategoryDialog.show(getActivity().getSupportFragmentManager(), "LivePointCatDlgFrg");
        } else if (form.getShape() == Form.Shape.point) {
            PoiCategoryDialog categoryDialog = PoiCategoryDialog.newInstance(categoryItem);
            categoryDialog.listener = this;
            categoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialogFragment");
        } else if (form.getShape() == Form.Shape.polyline)  {
            String tableName = form.getTableName();
            // The base code is derived from the table name again; it matches categoryBaseCode for
            // routes and tracks and is -1 for any other polyline table.
            int baseCode = -1;
            if(tableName.equals("route_form")) // route
                baseCode = 70000;
            else if(tableName.equals("track_form")) // track
                baseCode = 80000;

            // The dialog receives the category table, not the data table, so styles are stored
            // against the category.
            tableName = categoryTableName;
            TrackStyleDefaults trackDialog = new TrackStyleDefaults();
            int code = categoryItem.getCode();
            Bundle bundle = new Bundle();
            bundle.putString("externalCategory", categoryItem.getExternalValue());
            bundle.putString("categoryTableName", tableName);
            bundle.putInt("categoryCode", code);
            bundle.putInt("categoryBaseCode", baseCode);
            trackDialog.setArguments(bundle);
            trackDialog.listener = this;
            trackDialog.show(getActivity().getSupportFragmentManager(), "LineCategoryDlgFrg");
        } else {
            // The area branch always uses category_area and 100000, whatever categoryTableName
            // holds.
            String tableName = "category_area";
            int baseCode = 100000;
            AreaIconDialog iconDialog = new AreaIconDialog();
            int code = categoryItem.getCode();
            Bundle bundle = new Bundle();
            bundle.putString("externalCategory", categoryItem.getExternalValue());
            bundle.putString("categoryTableName", tableName);
            bundle.putInt("categoryCode", code);
            bundle.putInt("categoryBaseCode", baseCode);
            iconDialog.setArguments(bundle);
            iconDialog.listener = this;
            iconDialog.show(getActivity().getSupportFragmentManager(), "AreaCategoryDlgFrg");
        }
    }

    @Override
    public void onDone() {
        // Closes the progress dialog if an export opened one. A non-null sharedFile marks the
        // export as a share, so the share dialog opens on that path; clearing the field keeps the
        // next export from being shared too.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(sharedFile != null) {
            ShareGpxFragment shareGpxFragment = ShareGpxFragment.newInstance(sharedFile.getPath());
            shareGpxFragment.show(getActivity().getSupportFragmentManager(), "ShareGpxFileDialog");
            sharedFile = null;
        }
    }

    @Override
    public void onExportFinished(final AsyncTask task, boolean success, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(sharedFile != null) {
            ShareGpxFragment shareGpxFragment = ShareGpxFragment.newInstance(sharedFile.getPath());
            shareGpxFragment.show(getActivity().getSupportFragmentManager(), "ShareGpxFileDialog");
            sharedFile = null;
        }
    }

    //region Categories

    public void loadCategories() {

        //Nå lastes etiketter i egen task, denne fyller bare inn verdier for categoryItem.

        ApplicationController instance = ApplicationController.instance;
        SharedPreferences prefs = instance.preferences;
        // Categories and their visibility are rebuilt from the codelist on every call, so edits
        // made in dialogs or other screens show up.
        categoryEntries = instance.getServiceRegistry().codelists.getEntries(categoryTableName);

        boolean hasShape = ApplicationController.instance.getServiceRegistry().codelists.hasShape(form);
        categoryItems.clear();
        for (int i = 0; i < categoryEntries.size(); i++) {
            CodelistEntry entry = categoryEntries.get(i);
            // The visibility key is the form's table name followed by the category code, and
            // unknown keys count as visible; for example, poi_form with code 5 uses the key
            // "poi_form5".
            Boolean catState = prefs.getBoolean(form.getTableName() + entry.getCode(), true);
            CategoryItem categoryItem = new CategoryItem(form, entry.getTitle(), entry.getCode(), catState, hasShape, entry.getExternalValue());
            categoryItems.add(categoryItem);
        }

        // A new adapter is set on each load. Counts are filled in afterwards by CategoryCountTask,
        // which is given this fragment.
        DataRowAdapter categoryAdapter = new DataRowAdapter(getActivity(), categoryItems, MyDataCategoryFragment.this, true);
        listView.setAdapter(categoryAdapter);
        CategoryCountTask categoryCountTask = new CategoryCountTask(this);
        categoryCountTask.execute();
    }

    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        CategoryItem item = categoryItems.get(position);

        // Uses the same key format as loadCategories, so the checked state survives the next
        // reload.
        String key =  form.getTableName() + item.code;
        ApplicationController.instance.preferences.edit().putBoolean(key, isChecked).commit();

        // For points, every point of this table with the category code gets the new visibility;
        // listeners and the map are refreshed only when a map is on screen in MapActivity.
        if(form.getShape() == Form.Shape.point) {
            PointDao.getInstance().setVisibleByDatatableAndCode(form.getTableName(), categoryEntries.get(position).getCode(), isChecked);
            if(getActivity() instanceof MapActivity) {
                PoiController.getInstance().notifyListeners();
                ApplicationController.instance.getServiceRegistry().refreshMap();
            }
        } else if (form.getShape() == Form.Shape.polygon || form.getShape() == Form.Shape.polyline) {

            // Lines and areas change visibility in track storage by table and category code.
            TrackDao.getInstance().setVisibilityByCode(form.getTableName(), categoryEntries.get(position).getCode(), isChecked);

            // Apply the same visibility to the start points of the tracks
            ArrayList<String> dataTables = new ArrayList<>();
            dataTables.add(form.getTableName());
            CodelistEntry codeListEntry = categoryEntries.get(position);
            // Selects the tracks of this category so that their start points, which are stored as
            // separate points, can follow the same visibility.
            String selection = "code = "+codeListEntry.getCode();
            List<BaseTrack> trackList = TrackDao.getInstance().getTracksForTables(dataTables, selection);
            Record record;
            String filter;
            RegistrationsDao regDb = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao("track_start_point");
            for (BaseTrack track : trackList) {
                // Each track's start point registration is looked up by the track's row id; its
                // shape id names the point, whose visibility is then set under the
                // "track_start_point" table. Tracks without a registration or shape id are
                // skipped.
                filter = "track_row_id = " + track.trackId.longValue();
                record = regDb.findFirstRecord(filter);
                if (record != null) {
                    Long poiId = record.getShapeId();
                    if (poiId != null) {
                        Poi poi = PointDao.getInstance().findById(poiId);
                        PointDao.getInstance().setVisible("track_start_point", poi.id, isChecked);
                    }
                }
            }

            // Track visibility is applied to the map only when hosted in MapActivity.
            if(getActivity() instanceof MapActivity) {
                TrackManager.getInstance().invalidateMaps();
                ApplicationController.instance.getServiceRegistry().refreshMap();
            }
        }
    }

    //endregion Categories

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if(requestCode == 3) {
            // These result codes from the registration list are passed on to this activity's
            // caller, which closes this screen as well; other codes keep it open.
            if(resultCode == 902 || resultCode == 901 || resultCode == 906 || resultCode == 908 || resultCode == 907) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri sourceUri = data.getData();
                    if (sourceUri != null) {
                        // The chosen file is copied into the cache, and the type check runs on the
                        // returned path. The check uses contains, so "Trip.GPX" passes after
                        // lowercasing, as does any path with ".gpx" anywhere in it.
                        String sourceLocation = GeoFileUtils.copyUriToCacheFile(getActivity(), sourceUri);
                        if (form.getShape() == Form.Shape.point) {
                            // Only allow .gpx-files for points
                            if (!sourceLocation.toLowerCase().contains(".gpx")) {
                                Toast.makeText(getActivity(), R.string.gpx_file_must_be_selected, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Write to preferences
                            ApplicationController.instance.preferences.edit().putString("poi_directory", sourceUri.toString()).commit();
                            GpxImportTask gpxImportTask = new GpxImportTask(this);
                            gpxImportTask.execute(sourceUri);
                        } else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon) {
                            // Only allow .gpx, .kml or .kmz files for lines and areas
                            String dataTableName = form.getTableName();
                            boolean isKml = false;
                            boolean isGpx = false;
                            // A path matching both a KML/KMZ and a GPX pattern counts as KML,
                            // because isKml is tested first at the branch below.
                            if (sourceLocation.toLowerCase().contains(".kml") || sourceLocation.toLowerCase().contains(".kmz")) {
                                isKml = true;
                            }
                            if (sourceLocation.toLowerCase().contains(".gpx")) {
                                isGpx = true;
                            }
                            if (!isKml && !isGpx) {
                                Toast.makeText(getActivity(), R.string.gpx_or_kml_file_must_be_selected, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Write to preferences
                            ApplicationController.instance.preferences.edit().putString("track_directory", sourceUri.toString()).commit();
                            if (isKml) {
                                // KML and KMZ files start TrackImportTask with 1 as the first
                                // argument and GPX files with 2; the return keeps the GPX task
                                // from starting as well.
                                TrackImportTask task = new TrackImportTask(1, dataTableName, getActivity(), this);
                                task.execute(sourceUri);
                                return;
                            }
                            TrackImportTask task = new TrackImportTask(2, dataTableName, getActivity(), this);
                            task.execute(sourceUri);
                        }
                    } else {
                        // Shown when the picker returns a result without a URI.
                        StringUtils.showToast(ApplicationController.instance, R.string.no_file_selected, Toast.LENGTH_LONG);
                    }
                }
            }
        } else if (requestCode == 11){
            // Request 11 is the create-document picker opened from getMessage(FileActionRequest);
            // the returned URI is the target file, and it is stored under poi_directory for every
            // shape.
            if (resultCode == Activity.RESULT_OK && data != null){
                Uri uri = data.getData();
                if (uri != null){
                    String directoryPath = uri.toString();
                    String fileName = null;
                    //Store default directory
                    ApplicationController.instance.preferences.edit().putString("poi_directory", directoryPath).commit();
                    if (form.getShape() == Form.Shape.point) {
                        FragmentActivity activity = getActivity();
                        String dataTable = form.getTableName();
                        // Export selects the points of this form's table by a datatable equality
                        // clause built from the table name.
                        String whereClause = "datatable='" + form.getTableName() + "'";
                        // Attachments are exported only for a plain store; a share, marked by a
                        // non-null sharedFile, exports without them.
                        boolean exportAttachments = sharedFile == null;
                        new ExportPoisTask(activity, uri, fileName, whereClause, exportAttachments, this, dataTable).execute();
                    } else {
                        Context context = getContext();

                        // Both branches use the same progress message, and only the title differs
                        // between share and store.
                        int progressMessage;
                        int titleId;
                        if (sharedFile != null) {
                            titleId = R.string.share_file;
                            progressMessage = R.string.please_wait_creating_file;
                        } else {
                            titleId = R.string.store_file;
                            progressMessage = R.string.please_wait_creating_file;
                        }
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setTitle(titleId);
                        builder.setMessage(progressMessage);
                        builder.cancelable = false;
                        builder.canceledOnTouchOutside = false;
                        builder.setProgressIndeterminate();
                        // The dialog is kept in progressDialog so that onDone or onExportFinished
                        // can dismiss it when the track export completes.
                        progressDialog = builder.create();
                        ExportTracksTask task = new ExportTracksTask(uri, fileName, this.form, this, null);
                        task.execute();
                    }
                }
            }
        }
    }

    @Override
    public void onStep() {
        // Each step reported through ExportStepListener reloads the whole list, rebuilding rows,
        // adapter and counts.
        loadCategories();
    }

    @Subscribe
    public void getMessage(FileActionRequest request){
        // Only requests whose action type CategoryUtil maps to 0 and whose target is
        // "MyDataCategoryFrg" open the save picker; the requested file name is offered as the
        // default title, and any MIME type is allowed.
        if (CategoryUtil.checkActionType(request.actionType) == 0 && request.target.equals("MyDataCategoryFrg")){
            //Open save dialog
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, request.fileName);
            startActivityForResult(intent, 11);
        }
    }

    @Subscribe
    public void getMessage(DataChangedEvent event){
        // A data change reruns only the count task, so rows and checked states stay as they are
        // and only the counts update.
        CategoryCountTask categoryCountTask = new CategoryCountTask(this);
        categoryCountTask.execute();
    }
}
