/*
 * Lists the registrations of one form, chosen by the "DataTable" argument, in a RecyclerView, and
 * lets the user open, edit, import and export them. onCreateView reads the arguments and builds
 * the toolbar, filters and sort spinner. onResume makes a new adapter over the shared records list
 * and starts a RegListLoader; onPause cancels that loader. Item taps lead to openItem or
 * showItemDetails, which either drive the MapActivity host directly or post events on the
 * application bus. Exports go either to a temporary GPX file that is then offered for sharing, or
 * to a document URI picked under request code 11; imports arrive under request code 10.
 */
package app.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.OwnerSpinnerListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.software.shell.fab.ActionButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.Record;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

import app.dialog.DataSavingCheckListener;
import app.dialog.FileActionRequest;
import app.dialog.ShareGpxFragment;
import app.dialog.TrackFormDialog;
import app.gpx.ExportCallback;
import app.gpx.ExportTracksTask;
import app.dravetra.GeoFileUtils;
import app.brivimex.ClearTextTouchListener;
import app.brivimex.SearchTextWatcher;
import app.list.DigithemeRegistrationAdapter;
import app.list.DigithemeRegistrationListener;
import app.markers.Poi;
import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import app.storage2.TrackDao;
import com.squareup.otto.Subscribe;
import app.track.BaseTrack;
import export.ExportPoisTask;
import export.ExportStepListener;
import export.OnExportDoneListener;
import export.TrackImportTask;
import registration.RegistrationsModel;
import util.CategoryUtil;
import util.StringUtils;
import util.ListUtils;
import app.lifecycle.ActivityTracker;

/**
 * Passes itself to the adapter as the row listener, and to the export and import tasks it starts
 * as their callback.
 */
public class DigiThemeRegListFragment extends androidx.fragment.app.Fragment implements DigithemeRegistrationListener, ExportCallback, OnExportDoneListener, ExportStepListener {

    /**
     * Set to 0 in the static initializer at the end of the class.
     */
    public static final int DEFAULT_SORT_KEY;

    public Toolbar toolbar;
    public RecyclerView recyclerView = null;
    public CheckBox showAllCheckBox = null;
    public Spinner sortSpinner = null;
    public LinearLayout tracksAsPointsLayout = null;
    public CheckBox displayTracksAsPointsCheckBox = null;
    public ActionButton addButton = null;
    public DigithemeRegistrationAdapter adapter;
    /**
     * -1 means no parent. onResume shows the add button for a form with a foreign-key field only
     * when parentSchemaId is above -1.
     */
    public long parentLocalId = -1L, parentSchemaId = -1L;
    public String parentDataTable = null;
    /**
     * Chosen in onCreateView by ordinal from the "Shape" argument. It decides whether items go
     * through the point storage, the track storage or plain form editing.
     */
    public Form.Shape shape = null;
    /**
     * -1 means no code filter. From 0 up, exports select "code = <code>", and the value is also
     * part of the preference key written in markItemViewed.
     */
    public int code = -1;
    public boolean isParent = false;

    public int defaultColumnCount = 4;
    /**
     * Holds at most one live loader, because reloadRecords cancels the previous one before it
     * starts another.
     */
    public RegListLoader loadTask = null;
    public String dataTable;
    /**
     * Non-null only during a share export started by createGpxFile. onDone and onExportFinished
     * open the share dialog for it and then clear it.
     */
    public File gpxFile = null;
    /**
     * Shown while track exports run and dismissed by whichever completion callback comes first.
     */
    public AlertDialogWrapper progressDialog = null;
    /**
     * When set, track exports cover only the shape with this id instead of the whole table or
     * code.
     */
    public Long shapeIdFilter = null;
    /**
     * Kept in RegistrationsModel's pendingTasks only between onStart and onStop.
     */
    public final GpxImportStarter dataChangeListener = new GpxImportStarter(this);

    /**
     * Filled by RegListLoader and handed to the adapter created in onResume.
     */
    public final ArrayList<RecordDraft> records = new ArrayList<>();
    public Dialog dialog;
    public String emptyText = "";
    public final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    public final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");
    public String title = "";

    /**
     * Cancelling here keeps a load from finishing while the fragment is not visible; onResume
     * starts a fresh one through reloadRecords.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Runs on every resume. If the table no longer has a form, the screen is left: popped from the
     * back stack inside MapActivity, otherwise the host activity finishes.
     */
    @Override
    public final void onResume() {
        super.onResume();

        ActivityTracker.getInstance().track(getActivity());

        ApplicationController.instance.getServiceRegistry().setActivity(getActivity());

        Form form = ApplicationController.instance.getServiceRegistry().metadataModel.getFormFromTableName(dataTable);
        if (form == null) {
            if (getActivity() instanceof MapActivity) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        } else {
            // A new adapter is built on each resume, but it wraps the same records list that the
            // loader refills.
            adapter = new DigithemeRegistrationAdapter(form, records, this);
            recyclerView.setAdapter(adapter);

            reloadRecords();

            // Example: a form with shape none that is editable and has a foreign-key field shows
            // the button only if parentSchemaId is 0 or more. A point or track list never shows
            // it.
            if (shape == Form.Shape.none && form.isEditable() && (form.getFklocalField() == null || parentSchemaId > -1L)) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registration here must stay paired with the removal in onStop, or the listener keeps receiving
     * events after this point.
     */
    @Override
    public final void onStart() {
        super.onStart();
        ApplicationController.Companion.register(this);
        RegistrationsModel.getInstance().pendingTasks.add(dataChangeListener);
    }

    /**
     * Each import or export step reloads the list, so new rows appear while the task is still
     * running.
     */
    @Override
    public final void onStep() {
        reloadRecords();
    }

    /**
     * Mirrors onStart, so bus events and pending-task callbacks stop reaching this fragment once
     * it is stopped.
     */
    @Override
    public final void onStop() {
        ApplicationController.Companion.unregister(this);
        RegistrationsModel.getInstance().pendingTasks.remove(dataChangeListener);
        super.onStop();
    }

    /**
     * Clearing gpxFile after showing the share dialog keeps onExportFinished from opening it a
     * second time for the same file.
     */
    @Override
    public final void onDone() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (gpxFile != null) {
            ShareGpxFragment.newInstance(gpxFile.getPath()).show(getActivity().getSupportFragmentManager(), "ShareGpxFileDialog");
            gpxFile = null;
        }
    }

    /**
     * Writes <external files dir>/tmp/<name>.gpx. Points go through ExportPoisTask without a
     * dialog; tracks show a progress dialog first. The result is handled by onDone or
     * onExportFinished.
     */
    public final void createGpxFile(String name) {
        File dir = getActivity().getExternalFilesDir(null);
        if (dir != null) {
            File folder = new File(dir, "tmp");

            // create folder if necessary
            if (!folder.exists()) {
                folder.mkdir();
            }
            // The file name is name joined with the ".gpx" extension.
            final String filename = StringUtils.join(name, ".gpx");
            gpxFile = new File(folder, filename);
            try {
                Form form = ApplicationController.instance.getServiceRegistry().metadataModel.getFormFromTableName(dataTable);
                if (shape == Form.Shape.point) {
                    if (code > -1) {
                        // Example: code 5 selects "code = 5". Without a code, the next branch
                        // selects every row whose datatable column equals the current table name.
                        new ExportPoisTask(getActivity(), null, gpxFile.getPath(), "code = " + code, gpxFile == null, this, this.dataTable).execute();
                    } else {
                        new ExportPoisTask(getActivity(),null, gpxFile.getPath(), "datatable='" + this.dataTable + "'", gpxFile == null, this, this.dataTable).execute();
                    }
                } else {
                    Context context = getContext();
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    // gpxFile was just set, so the dialog here is titled with the share string.
                    builder.title((gpxFile != null) ? R.string.share_file : R.string.store_file);
                    builder.content(R.string.please_wait_creating_file);
                    builder.cancelable = false;
                    builder.canceledOnTouchOutside = false;
                    builder.progress();
                    progressDialog = builder.show();
                    // The order of preference is one shape id, then the code, then the whole table
                    // when the selection is null.
                    if (shapeIdFilter != null) {
                        new ExportTracksTask(gpxFile.getPath(), form, shapeIdFilter, this).execute();
                    } else {
                        if (code > -1) {
                            new ExportTracksTask(null, gpxFile.getPath(), form, this, "code = " + code).execute();
                        } else {
                            new ExportTracksTask(null, gpxFile.getPath(), form, this, null).execute();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("DigiThemeRegListFrg", "Failed to create file " + gpxFile.getPath());
            }
        } else {
            // getExternalFilesDir returns null when shared storage is unavailable, so no file or
            // task is created.
            ListUtils.showMessage(ApplicationController.instance, "Could not access filesystem.", Toast.LENGTH_LONG);
        }
    }

    /**
     * A failure that carries a message only shows the message. Success, and also a failure with a
     * null message, reach the else branch and share gpxFile if it is set.
     */
    @Override
    public final void onExportFinished(AsyncTask task, boolean success, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!success && message != null) {
            ListUtils.showMessage(ApplicationController.instance, message, Toast.LENGTH_LONG);
        } else {
            if (gpxFile != null) {
                ShareGpxFragment.newInstance(gpxFile.getPath()).show(getActivity().getSupportFragmentManager(), "ShareGpxFileDialog");
                gpxFile = null;
            }
        }
    }

    /**
     * Marks the record visible first, then shows it on the map inside MapActivity. Elsewhere it
     * posts a ServerDeleteEvent of type 3 with the table, shape and shape id. The last showOnMap
     * flag is true for polyline forms.
     */
    public final void openItem(final RecordDraft record) {
        markItemViewed(record, true);

        long id = record.shapeId;

        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).showOnMap(dataTable, shape, id, true, true, record.form.getShape() == Form.Shape.polyline);
        } else {
            ServerDeleteEvent e2 = new ServerDeleteEvent(3, dataTable, shape, id);
            ApplicationController.Companion.post(e2);
        }
    }

    /**
     * The "Media" table always goes to openItem. Otherwise the record is marked visible and opened
     * by shape: a point is edited as a waypoint, a none-shape form is edited by its updated date,
     * and a track is shown on the map or in a TrackFormDialog.
     */
    public final void showItemDetails(final RecordDraft record) {
        long id = record.shapeId;
        if (dataTable.equals("Media")) {
            openItem(record);
        } else {
            markItemViewed(record, true);

            long updatedDate = record.updatedDate;
            if (shape == Form.Shape.point) {
                // The point is looked up by shape id in the "points" storage so that the map can
                // be centred on its location before editing.
                Poi poi = ((PointDao)ApplicationController.instance.getServiceRegistry().getStorage("points")).findById(id);

                if (getActivity() instanceof MapActivity) {
                    ((MapActivity) getActivity()).mapView.setMapCenter(poi.locationInfo, true, true);
                    RegistrationsModel.getInstance().editWaypoint(getActivity(), poi, false);
                } else {
                    // Outside MapActivity the point is handed off as a type 2 event that also
                    // carries updatedDate.
                    ServerDeleteEvent e = new ServerDeleteEvent(2, dataTable, shape, id, updatedDate);
                    ApplicationController.Companion.post(e);
                }
            } else if (shape == Form.Shape.none) {
                RegistrationsModel.getInstance().editFormById(getActivity(), dataTable, updatedDate, false);
            } else {
                BaseTrack track = ((TrackDao)ApplicationController.instance.getServiceRegistry().getStorage("tracks")).getTrack(id);
                if (getActivity() instanceof MapActivity) {
                    MapActivity mapActivity = (MapActivity) getActivity();
                    mapActivity.mapView.setMapCenter(track.getFirstLocation(), true, true);
                    mapActivity.showTrack(dataTable, shape, id, updatedDate);
                } else {
                    // The form object is filled from the row with this shape id before the dialog
                    // shows it.
                    Form form = MetadataModel.getInstance().getFormFromTableName(dataTable);
                    RegistrationsDao.getDao(dataTable).populateFormByShapeId(form, id);

                    TrackFormDialog.newInstance(getActivity(), form, true).show(getActivity().getSupportFragmentManager(), "LineDialogFragment");
                }
            }
        }
    }

    /**
     * Does nothing for none-shape lists or a null record. updateDate is also the visibility value
     * written to storage, so passing false hides the shape. The records are reloaded at the end in
     * either case.
     */
    public final void markItemViewed(RecordDraft record, boolean updateDate) {
        if (shape == Form.Shape.none) {
            return;
        }

        if (record != null) {
            if (updateDate) {
                SharedPreferences.Editor e = ApplicationController.instance.preferences.edit();
                // The key is the table name followed by code. Example: "track_form" with code -1
                // gives "track_form-1".
                e.putBoolean(dataTable + code, true).commit();
                DataChangedEvent e2 = new DataChangedEvent();
                ApplicationController.Companion.post(e2);
            }

            long id = record.shapeId;
            if (shape == Form.Shape.point) {
                ((PointDao)ApplicationController.instance.getServiceRegistry().getStorage("points")).setVisible(dataTable, id, updateDate);

                if (getActivity() instanceof MapActivity) {
                    ApplicationController.instance.getServiceRegistry().pointsLayer.refresh();
                    if (isParent) {
                        ApplicationController.instance.getServiceRegistry().tracksLayer.loadTracks();
                    }
                }
            } else {
                ((TrackDao)ApplicationController.instance.getServiceRegistry().getStorage("tracks")).setVisibility(dataTable, id, updateDate);

                // A track_form row has a start point in "track_start_point", found by
                // track_row_id. It is given the same visibility so that the marker matches the
                // track.
                if (dataTable.equals("track_form")) {
                    RegistrationsDao dao = RegistrationsDao.getDao("track_start_point");
                    Record startPointRec = dao.findRecordWhere("track_row_id = " + id);
                    if (startPointRec != null) {
                        PointDao.getInstance().setVisible("track_start_point", startPointRec.getShapeId(), updateDate);
                    }
                }

                if (getActivity() instanceof MapActivity) {
                    ApplicationController.instance.getServiceRegistry().tracksLayer.loadTracks();
                    // Points are redrawn as well when tracks are being drawn as points.
                    if (isParent || (dataTable.equals("track_form") && displayTracksAsPointsCheckBox.isChecked())) {
                        ApplicationController.instance.getServiceRegistry().pointsLayer.refresh();
                    }
                }
            }
            reloadRecords();
        }
    }

    /**
     * Cancels any running loader before starting a new one, so two loads never fill records at the
     * same time.
     */
    public final void reloadRecords() {
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new RegListLoader(this);
        loadTask.execute();
    }

    /**
     * Bus subscriber, active only between onStart and onStop. It reacts only to action index 0
     * aimed at "DigiThemeRegListFrg", and opens the system create-document picker with the
     * requested file name.
     */
    @Subscribe
    public void getMessage(FileActionRequest request) {
        int action = CategoryUtil.toIndex(request.actionType);
        if (action == 0 && request.target.equals("DigiThemeRegListFrg")) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, request.fileName);

            // 11: location chosen for storing the exported file
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Request 3 passes results 901, 902 and 904 up to the host activity and finishes it. Request
     * 10 imports a picked file, and request 11 exports to the picked location; both need
     * RESULT_OK.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (resultCode == 902 || resultCode == 901) {

                getActivity().setResult(resultCode, data);
                getActivity().finish();
            } else if (resultCode == 904) {
                // After these three lines the extras are present explicitly, with -1 stored for a
                // missing ShapeId or Shape.
                data.putExtra("DataTable", data.getStringExtra("DataTable"));
                data.putExtra("ShapeId", data.getLongExtra("ShapeId", -1L));
                data.putExtra("Shape", data.getIntExtra("Shape", -1));
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == 10
                && resultCode == Activity.RESULT_OK) {
            // 10: file picked for import

            if (data != null) {
                Uri uri = data.getData();

                if (uri != null) {
                    // The content URI is copied to a cache file so that its path can be checked
                    // for a file extension.
                    String path = GeoFileUtils.copyUriToCacheFile(getActivity(), uri);
                    if (shape == Form.Shape.point) {
                        // This is a substring test on the lowercased path, so "Trip.GPX" passes.
                        if (path.toLowerCase().contains(".gpx")) {
                            SharedPreferences.Editor e = ApplicationController.instance.preferences.edit();
                            // The picked URI is remembered under poi_directory.
                            e.putString("poi_directory", uri.toString()).commit();
                            new GpxImportTask(this)
                                .execute(new Uri[] { uri });
                        } else {
                            Toast.makeText(getActivity(), R.string.gpx_file_must_be_selected, Toast.LENGTH_SHORT).show();
                        }
                    } else if (shape == Form.Shape.polyline || shape == Form.Shape.polygon) {
                        // ".kml" or ".kmz" selects import type 1 and ".gpx" selects type 2. If
                        // both match, KML wins.
                        boolean kml = path.toLowerCase().contains(".kml") || path.toLowerCase().contains(".kmz");
                        boolean gpx = path.toLowerCase().contains(".gpx");
                        if (kml || gpx) {
                            SharedPreferences.Editor e = ApplicationController.instance.preferences.edit();
                            e.putString("track_directory", uri.toString()).commit();
                            if (kml) {
                                new TrackImportTask(1, this.dataTable, getActivity(), this).execute(new Uri[] { uri });
                            } else {
                                new TrackImportTask(2, this.dataTable, getActivity(), this).execute(new Uri[] { uri });
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.gpx_or_kml_file_must_be_selected, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    StringUtils.showToast(ApplicationController.instance, R.string.no_file_selected, Toast.LENGTH_LONG);
                }
            }

        } else if (requestCode == 11
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null)
                    return;

                // Points export to the URI with a null path. Tracks show the progress dialog and
                // then export one shape, the current code, or the whole table.
                Form form = ApplicationController.instance.getServiceRegistry().metadataModel.getFormFromTableName(dataTable);

                if (shape == Form.Shape.point) {
                    SharedPreferences.Editor e = ApplicationController.instance.preferences.edit();
                    e.putString("poi_directory", uri.toString()).commit();
                    if (code > -1) {
                        new ExportPoisTask(getActivity(),uri, null, "code = " + code, gpxFile == null, this, this.dataTable).execute();
                    } else {
                        new ExportPoisTask(getActivity(),uri, null, "datatable='" + this.dataTable + "'", gpxFile == null, this, this.dataTable).execute();
                    }
                } else {
                    SharedPreferences.Editor e = ApplicationController.instance.preferences.edit();
                    e.putString("track_directory", uri.toString()).commit();
                    Context context;
                    context = getContext();
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.title((gpxFile != null) ? R.string.share_file : R.string.store_file);
                    builder.content(R.string.please_wait_creating_file);
                    builder.cancelable = false;
                    builder.canceledOnTouchOutside = false;
                    builder.progress();
                    progressDialog = builder.show();

                    if (shapeIdFilter != null) {
                        // This task is built field by field so that it writes to the URI, limited
                        // by a selection made from "_id = " and the id, without speed data.
                        long id = shapeIdFilter;
                        // export only the selected shape
                        ExportTracksTask exportTask = new ExportTracksTask();
                        exportTask.selection = null;
                        exportTask.failed = false;
                        exportTask.outOfMemory = false;
                        exportTask.uri = uri;
                        exportTask.form = form;
                        exportTask.callback = this;
                        exportTask.includeSpeed = false;
                        exportTask.selection = StringUtils.joinNumber("_id = ", id);
                        exportTask.execute();
                    } else {
                        if (code > -1) {
                            new ExportTracksTask(uri, null, form, this, "code = " + code).execute();
                        } else {
                            new ExportTracksTask(uri, null, form, this, null).execute();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getResources().getString(R.string.pts);
        getResources().getString(R.string.pt);
    }

    /**
     * If a Bundle key is missing, getLong and getInt return 0: "Shape" then selects
     * Form.Shape.values()[0], and parentSchemaId becomes 0, which onResume counts as a known
     * parent.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            parentDataTable = arguments.getString("parentDataTable");
            parentLocalId = arguments.getLong("parentLocalId");
            parentSchemaId = arguments.getLong("parentSchemaId");
            title = arguments.getString("Title");
            dataTable = arguments.getString("DataTable");
            shape = Form.Shape.values()[arguments.getInt("Shape")];
            code = arguments.getInt("Code", -1);
        }

        // Without a form for dataTable only the bare layout is returned, and onResume leaves the screen.
        Form form = ApplicationController.instance.getServiceRegistry().metadataModel.getFormFromTableName(this.dataTable);
        if (form == null) {
            return inflater.inflate(R.layout.fragment_digitheme_registration_list, container, false);
        }
        isParent = form.isParent();

        View view = inflater.inflate(R.layout.fragment_digitheme_registration_list, container, false);

        tracksAsPointsLayout = view.findViewById(R.id.tracksAsPointsLayout);
        // The tracks-as-points row is shown only for the "track_form" table.
        if (!form.getTableName().equals("track_form")) {
            tracksAsPointsLayout.setVisibility(View.GONE);
        }
        displayTracksAsPointsCheckBox = view.findViewById(R.id.displayTracksAsPointsCHB);
        // The checkbox starts from the displayTracksAsPoints preference, false by default.
        displayTracksAsPointsCheckBox.setChecked(ApplicationController.instance.preferences.getBoolean("displayTracksAsPoints", false));
        displayTracksAsPointsCheckBox.setOnCheckedChangeListener(new DataSavingCheckListener(1, this));

        showAllCheckBox = view.findViewById(R.id.showAllCHB);
        // The show-all box is hidden for forms that have no map shape.
        if (form.getShape() == Form.Shape.none) {
            showAllCheckBox.setVisibility(View.GONE);
        }
        ApplicationController.instance.getServiceRegistry();
        showAllCheckBox.setOnClickListener(new FragmentClickHandler(this, 0));

        sortSpinner = view.findViewById(R.id.sortSpinner);
        ArrayAdapter<CharSequence> adapter3;
        // Forms with a user_modify_date field get the sort list that includes time. Others get the
        // list without it.
        if (form.getField("user_modify_date") != null) {
            adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sort_digitheme_registrations_spinner, android.R.layout.simple_spinner_item);
        } else {
            adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sort_digitheme_registrations_no_time_spinner, android.R.layout.simple_spinner_item);
        }
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter3);

        // The saved position, 2 by default, is applied to whichever of the two arrays was chosen.
        int sortType = ApplicationController.instance.preferences.getInt("RegistrationListSortType", 2);
        sortSpinner.setSelection(sortType);
        sortSpinner.setOnItemSelectedListener(new OwnerSpinnerListener(this, 7));

        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        toolbar = view.findViewById(R.id.toolbarActionbar);
        toolbar.setOverflowIcon(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_menu_overflow_material));

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
        toolbar.setNavigationOnClickListener(new FragmentClickHandler(this, 1));

        toolbar.inflateMenu(R.menu.export_import_context);

        toolbar.setOnMenuItemClickListener(new MenuItemClickHandler(this));
        toolbar.setTitle(title);

        // Store, load and share menu items are hidden when the form does not support files.
        if (!form.isFileSupport()) {
            toolbar.getMenu().findItem(R.id.action_store_file).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_load_file).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_share_file).setVisible(false);
        }

        ApplicationController.instance.getServiceRegistry();
        // Delete-all is offered only for editable forms that are not parents.
        if (!form.isEditable() ||
                form.isParent())
        {
            toolbar.getMenu().findItem(R.id.action_delete_all).setVisible(false);
        }

        addButton = view.findViewById(R.id.addButton);
        addButton.setButtonColorPressed(getResources().getColor(R.color.theme_accent_light));
        addButton.setButtonColor(getResources().getColor(R.color.theme_accent));
        addButton.setImageResource(R.drawable.ic_plus_white_24dp);
        addButton.setOnClickListener(new FragmentClickHandler(this, 2));

        EditText searchField = view.findViewById(R.id.nameFilterTV);
        // The same search field gets both a text watcher and a clear-on-touch listener, each built
        // with 3.
        searchField.addTextChangedListener(new SearchTextWatcher(this, searchField, 3));
        searchField.setOnTouchListener(new ClearTextTouchListener(searchField, 3));

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    static {
        DEFAULT_SORT_KEY = 0;
    }
}
