/*
 * Builds a dialog that picks the importable registration forms from the app metadata, orders them,
 * and then, either straight away or after a login task, starts a server import with one progress
 * row per form. startImport creates one AdaptiveImportTask per form, plus a MediaImportTask when
 * media or video import is ticked. All tasks share the three progress hashtables and the single
 * taskCallback object. onImportFinished resets the buttons, refreshes the map and clears shared
 * registration state. onDestroyView cancels every created task, and the screen rotation stays
 * locked from onResume until onPause.
 */
package adaptive.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AdaptiveImportTask;
import app.config.LoginTask;
import app.config.MediaImportTask;
import app.dialog.BaseDialogFragment;
import app.map.layers.MapLayerHelper;
import app.map.GeoPoint;
import app.layers.LayerCatalog;
import app.storage2.CredentialsDao;
import app.support.MultiPurposeHelper;

import com.android.billingclient.api.a0_2;

import compat.reflect.DisplayRotationCompat;

import registration.RegistrationsModel;

import w7.DisplayUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

/**
 * The buttons, checkboxes and spinners stay null until onCreateView has run, so startImport and
 * onImportFinished must only be called after the view exists.
 */
public class ImportDigthemeFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Stays null when no "bbox" argument is given; it is passed as is to every AdaptiveImportTask.
     */
    public GeoPoint[] boundingBoxes = null;
    public boolean onlyMedia = false;
    public boolean hasVideo = false;
    public TableLayout filterLayout;
    public Spinner customerSpinner;
    public Spinner ownerSpinner;
    public Spinner countySpinner;
    public Spinner municipalitySpinner;
    public Spinner secondMunicipalitySpinner;
    public TableLayout importTable;
    public CheckBox importAllCheckBox;
    public CheckBox importMediaCheckBox;
    public CheckBox importVideoCheckBox;
    public Button importButton;
    public Button cancelButton;
    public Button finishedButton;

    /**
     * Holds tasks in creation order: for each form its AdaptiveImportTask, followed by its
     * MediaImportTask when one is made.
     */
    public final Vector runningTasks = new Vector();
    public final a0_2 taskCallback;
    /**
     * Filled in onCreateView, parents before their children, and read by startImport to build the
     * rows in the same order.
     */
    public final ArrayList formTableNames = new ArrayList();
    public Form mediaForm = null;
    /**
     * Holds the orientation request that was active before onResume locked the rotation, so
     * onPause can restore it.
     */
    public int savedOrientation = 0;
    /**
     * These maps are handed to every task built in startImport, so all rows read and write the
     * same three tables.
     */
    public final Hashtable fileProgressMap;
    public final Hashtable mediaProgressMap;
    public final Hashtable rowProgressMap;
    public static final int DEFAULT_MODE = 0;

    public ImportDigthemeFragment() {
        fileProgressMap = new Hashtable();
        mediaProgressMap = new Hashtable();
        rowProgressMap = new Hashtable();
        new Hashtable();

        // One callback object is created per fragment and given to every import and media task, so
        // all of them report to the same place.
        taskCallback = new a0_2();
        taskCallback.f = this;
        taskCallback.e = false;
    }

    /**
     * Appends the child forms of form to forms depth first, walking grandchildren right after each
     * child. Every child table name must resolve to a form, because isParent is called on the
     * result.
     */
    public static void addChildForms(final MetadataModel metadata, final Form form, final ArrayList forms) {
        for (ChildTheme childTheme : form.getChildThemes()) {
            final String childTable = childTheme.getFormTableName();

            Form childForm = metadata.getFormFromTableName(childTable);
            // Remove if it already exists, so we get index as last occurrence.
            if (forms.contains(childForm)) {
                forms.remove(childForm);
            }
            // Combined with the removal above, a form reached twice keeps only its latest
            // position: adding C to [X, C, Y] gives [X, Y, C].
            forms.add(childForm);

            if (childForm.isParent()) {
                addChildForms(metadata, childForm, forms);
            }
        }
    }

    /**
     * Undoes the rotation lock set in onResume by restoring the orientation stored there.
     */
    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
    }

    /**
     * Stores the requested orientation and locks the screen to its current rotation. The running
     * tasks and the views they update then stay in place while rotating; onPause puts the stored value
     * back.
     */
    @Override
    public final void onResume() {
        super.onResume();
        savedOrientation = getActivity().getRequestedOrientation();
        final int rotation = DisplayRotationCompat.getScreenOrientation(getActivity());
        getActivity().setRequestedOrientation(rotation);
    }

    /**
     * Turns the dialog into progress mode and builds one table row per entry in formTableNames.
     * Only the first form's AdaptiveImportTask is executed here; the others are only created and
     * stored in runningTasks.
     */
    public final void startImport() {
        try {
            LayerCatalog sr = ApplicationController.instance.getServiceRegistry();
            MapLayerHelper layerHelper = sr.syncState;
            // The named codelists are dropped before the new data arrives.
            layerHelper.codelistsByName.clear();
            // Only the cancel button remains visible, so the filter and checkbox choices cannot
            // change while tasks are being created.
            importButton.setVisibility(View.GONE);
            finishedButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            importAllCheckBox.setVisibility(View.GONE);
            importMediaCheckBox.setVisibility(View.GONE);
            importVideoCheckBox.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            // This can be null when external storage is unavailable; the media directories below
            // are then not set.
            final File externalRoot = getActivity().getExternalFilesDir(null);
            importTable.removeAllViews();
            for (int i = 0; i < formTableNames.size(); i++) {
                final String tableName = (String) formTableNames.get(i);
                final RegistrationsModel registrationsModel = RegistrationsModel.getInstance();
                final Form themeForm = registrationsModel.metadata.getFormFromTableName(tableName);
                final TableRow tableRow = new TableRow(getActivity());
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                final View row = inflater.inflate(R.layout.import_registration_row_adaptive, null);
                tableRow.addView(row);
                importTable.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                // Setting formTitle:
                final TextView titleTV = (TextView) row.findViewById(R.id.titleTV);
                titleTV.setText(themeForm.getTitle());

                // Creating import task and adding it to runningTasks vector.
                final TextView progressTV = (TextView) row.findViewById(R.id.progressTV);
                final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
                final TextView errorTV = (TextView) row.findViewById(R.id.errorTV);
                // The row's progress bar, texts and form are bound into the task, so each task
                // updates only its own row.
                final AsyncTask adaptiveImportTask = new AdaptiveImportTask(rowProgressMap, fileProgressMap, mediaProgressMap, progressBar, progressTV, errorTV, themeForm, taskCallback, boundingBoxes);
                runningTasks.add(adaptiveImportTask);

                // Media progress is hidden when the form has no image fields and media is
                // disabled, or when neither the media nor the video box is ticked.
                if (themeForm.getImageFields().size() == 0 && themeForm.isMediaDisabled()) { // Disable media import from ui
                    row.findViewById(R.id.mediaLayout).setVisibility(View.GONE);
                    row.findViewById(R.id.filesLayout).setVisibility(View.GONE);
                } else if (importMediaCheckBox.isChecked() || importVideoCheckBox.isChecked()) {
                    final ProgressBar countBar = (ProgressBar) row.findViewById(R.id.mediaProgressBar);
                    final ProgressBar sizeBar = (ProgressBar) row.findViewById(R.id.fileProgressBar);
                    final TextView countText = (TextView) row.findViewById(R.id.mediaProgressTV);
                    final TextView percentText = (TextView) row.findViewById(R.id.fileProgressTV);

                    final a0_2 callback = taskCallback;
                    final String parentUuid = themeForm.getThemeUuid();
                    final boolean getImages = importMediaCheckBox.isChecked();
                    final boolean getVideos = importVideoCheckBox.isChecked();

                    final MediaImportTask mediaImportTask = new MediaImportTask();
                    final DecimalFormat decimalFormat = new DecimalFormat();

                    mediaImportTask.processedCount = 0;
                    mediaImportTask.totalCount = 0;
                    mediaImportTask.totalBytes = 0;
                    // parentLocalIds and parentTypes point at the same fileProgressMap and
                    // mediaProgressMap the AdaptiveImportTask got, which is how the two tasks
                    // share per-form data.
                    mediaImportTask.parentLocalIds = fileProgressMap;
                    mediaImportTask.parentTypes = mediaProgressMap;
                    mediaImportTask.parentUuid = parentUuid;

                    // videos and images folders are created under the app's external files dir;
                    // mkdirs leaves existing folders alone.
                    if (externalRoot != null) {
                        mediaImportTask.videoDir = new File(externalRoot, "videos");
                        mediaImportTask.videoDir.mkdirs();
                        mediaImportTask.mediaDir = new File(externalRoot, "images");
                        mediaImportTask.mediaDir.mkdirs();
                    }

                    mediaImportTask.listener = callback;
                    // mediaForm is null unless onCreateView found a Media form while a backend was
                    // set.
                    mediaImportTask.form = mediaForm;
                    mediaImportTask.countBar = countBar;
                    mediaImportTask.sizeBar = sizeBar;
                    mediaImportTask.countText = countText;
                    mediaImportTask.percentText = percentText;
                    mediaImportTask.errorText = errorTV;

                    decimalFormat.setGroupingUsed(false);
                    decimalFormat.setMaximumFractionDigits(5);
                    decimalFormat.setMinimumFractionDigits(5);
                    final DecimalFormatSymbols dfSymbols = decimalFormat.getDecimalFormatSymbols();
                    dfSymbols.setDecimalSeparator(Character.valueOf('.'));
                    decimalFormat.setDecimalFormatSymbols(dfSymbols);

                    // It is queued right after its form's import task; for forms [A with media, B
                    // without], runningTasks becomes [A import, A media, B import].
                    runningTasks.add(mediaImportTask);
                } else {
                    row.findViewById(R.id.mediaLayout).setVisibility(View.GONE);
                    row.findViewById(R.id.filesLayout).setVisibility(View.GONE);
                }
                // Starting import
                if (i == 0) {
                    // Only the first form's import is started; an empty formTableNames starts
                    // nothing.
                    adaptiveImportTask.execute(new Void[0]);
                }

            }

        } catch (Exception e) {
            // Any exception stops building the remaining rows and is only logged, so the dialog
            // can be left with some rows built and the cancel button showing.
            Log.e("ImportDigthemeDF", "Exception when importing ", e);
        }
    }

    /**
     * Called when the import ends; success only chooses which toast text is shown, and the cleanup
     * below runs in both cases.
     */
    public final void onImportFinished(final boolean success) {
        importButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        finishedButton.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.GONE);
        Toast toast;
        if (success) {
            toast = Toast.makeText(getActivity(), R.string.import_finished, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(getActivity(), R.string.import_failed, Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        MultiPurposeHelper mpHelper = MultiPurposeHelper.getSharedInstance();

        // Maps are synced from the server again only when the shared helper reports support for
        // feature 11.
        if (mpHelper.isSupported(11)) {
            ApplicationController.instance.getServiceRegistry().syncMapsFromServer();
        }

        ((MapActivity) getActivity()).mapState.reloadNeeded = true;
        ((MapActivity) getActivity()).layerController.registrationLayers.refresh();
        // The host activity must be a MapActivity, because of the casts above; it is told to
        // reload and its registration layers are refreshed before pending registration tasks are
        // run.
        RegistrationsModel regModel = RegistrationsModel.getInstance();
        regModel.runAllPendingTasks();

        // The file and media maps are emptied for the next import, while rowProgressMap keeps its
        // entries.
        fileProgressMap.clear();
        mediaProgressMap.clear();

        regModel = RegistrationsModel.getInstance();

        // The model's list is emptied and set to null, so later code has to reload it.
        if (regModel.list != null) {
            regModel.list.clear();
            regModel.list = null;
        }
    }

    /**
     * Any click on a view that uses this fragment as its listener simply closes the dialog.
     */
    @Override
    public final void onClick(View view) {
        dismiss();
    }

    /**
     * Cancels every created task, started or not, once the view is gone, so none of them keeps
     * updating views that were removed.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        try {
            for (Object obj : runningTasks) {
                AsyncTask task = (AsyncTask) obj;
                // The true argument allows a running task's thread to be interrupted.
                task.cancel(true);
            }
            // Clearing the vector stops a second pass from cancelling the same tasks again.
            runningTasks.clear();
        } catch (Exception e) {
            Log.e("ImportDigthemeDF", "Error while canceling tasks", e);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the optional arguments. Without any arguments, boundingBoxes stays null and both flags
     * stay false.
     */
    @Override
    public final void onCreate(final Bundle args) {
        super.onCreate(args);

        if (getArguments() != null) {
            // The array holds coordinate pairs side by side: [a0, a1, a2, a3] gives two points,
            // (a0, a1) and (a2, a3).
            double[] bboxArr = getArguments().getDoubleArray("bbox");
            if (bboxArr != null) {
                // Integer division drops a trailing unpaired value, so a length of 5 still gives 2
                // points.
                boundingBoxes = new GeoPoint[bboxArr.length / 2];
                for (int i = 0; i < boundingBoxes.length; i++) {
                    boundingBoxes[i] = new GeoPoint(bboxArr[2 * i], bboxArr[2 * i + 1]);
                }
            }
            onlyMedia = getArguments().getBoolean("onlyMedia", false);
            hasVideo = getArguments().getBoolean("hasVideo", false);
        }
    }

    /**
     * Inflates the dialog, hides every filter row, sets up the checkboxes from the arguments,
     * builds the ordered form list, and then starts the import or logs in first.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup containerView, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_import_digtheme, containerView);
        importTable = (TableLayout) view.findViewById(R.id.table);

        importAllCheckBox = (CheckBox) view.findViewById(R.id.importAllCHB);
        importAllCheckBox.setVisibility(View.GONE);
        filterLayout = (TableLayout) view.findViewById(R.id.filterLayout);
        customerSpinner = (Spinner) view.findViewById(R.id.customerSpinner);
        view.findViewById(R.id.customerRow).setVisibility(View.GONE);
        ownerSpinner = (Spinner) view.findViewById(R.id.ownerSpinner);
        view.findViewById(R.id.ownersRow).setVisibility(View.GONE);
        countySpinner = (Spinner) view.findViewById(R.id.countySpinner);
        municipalitySpinner = (Spinner) view.findViewById(R.id.municipalitySpinner);
        secondMunicipalitySpinner = (Spinner) view.findViewById(R.id.secondMunicipalitySpinner);
        view.findViewById(R.id.countiesRow).setVisibility(View.GONE);
        view.findViewById(R.id.municipalitiesRow).setVisibility(View.GONE);
        view.findViewById(R.id.secondMunicipalitiesRow).setVisibility(View.GONE);

        importMediaCheckBox = (CheckBox) view.findViewById(R.id.importMediaCHB);
        importMediaCheckBox.setChecked(false);

        importVideoCheckBox = (CheckBox) view.findViewById(R.id.importVideoCHB);
        importVideoCheckBox.setChecked(false);

        // The video box is only offered when the hasVideo argument was set.
        if (!hasVideo) {
            importVideoCheckBox.setChecked(false);
            importVideoCheckBox.setVisibility(View.GONE);
        }

        // With onlyMedia, media import is forced on and cannot be unticked; otherwise the box is
        // hidden when there is no active profile, and then stays unticked.
        if (onlyMedia) {
            importMediaCheckBox.setChecked(true);
            importMediaCheckBox.setVisibility(View.GONE);
        } else if (!ApplicationController.hasActiveProfile()) {
            importMediaCheckBox.setVisibility(View.GONE);
        }

        importButton = (Button) view.findViewById(R.id.importButton);
        importButton.setOnClickListener(new ImportDialogClickListener(this, null));
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ImportDialogClickListener(this));
        finishedButton = (Button) view.findViewById(R.id.finishedButton);
        finishedButton.setOnClickListener(new ImportDialogClickListener(this, (Object) null));
        // Back presses and touches outside do not dismiss the dialog, so it is closed through its
        // own buttons.
        setCancelable(false);

        final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.import_from_server);

        // The candidate forms come from the location tracker's metadata, while child forms are
        // looked up later in application.metadata.
        LayerCatalog application = ApplicationController.instance.getServiceRegistry();
        ArrayList themes = application.locationTracker.metadata.getRegistrationForms();
        ArrayList forms = new ArrayList();
        ArrayList unorganizedForms = new ArrayList();
        for (int i = 0; i < themes.size(); i++) {
            Form themeForm = (Form) themes.get(i);

            // A form is kept only if it is importable and its mode equals the model's text, or its
            // table is named Media.
            if (themeForm.importable()) {
                Object mode = RegistrationsModel.getInstance().text;
                if (themeForm.getMode().equals(mode) || themeForm.getTableName().equals("Media")) {
                    // The Media form is never listed as a row; it is stored as mediaForm, for
                    // media tasks, only when a backend is set.
                    if (themeForm.getTableName().equals("Media")) {
                        if (application.backend != null) {
                            mediaForm = themeForm;
                        }
                        continue;
                    }

                    // Only forms in task group 0 are listed.
                    if (themeForm.getTaskGroup() == 0) {
                        // With relative z 0, parents are appended and non-parents go to the front,
                        // so [P] plus non-parent N gives [N, P].
                        if (themeForm.getRelativeZ() == 0) {
                            if (themeForm.isParent()) {
                                unorganizedForms.add(themeForm);
                            } else {
                                unorganizedForms.add(0, themeForm);
                            }
                        } else if (unorganizedForms.size() == 0) {
                            unorganizedForms.add(themeForm);
                        } else {
                            // Inserts the form before the first entry with a larger relative z, or
                            // appends it if there is none: with [N(0), P(0), F(2)], adding G(1)
                            // gives [N, P, G, F].
                            int j = 0;
                            do {
                                if (j >= unorganizedForms.size()) {
                                    break;
                                }

                                if (((Form) unorganizedForms.get(j)).getRelativeZ() > themeForm.getRelativeZ()) {
                                    unorganizedForms.add(j, themeForm);
                                    break;
                                } else if (j == unorganizedForms.size() - 1) {
                                    unorganizedForms.add(themeForm);
                                    break;
                                }

                                j++;
                            } while (true);
                        }
                    }
                }
            }
        }

        // Each top-level form is followed at once by its children, in the order addChildForms
        // produces.
        for (Form unorganizedForm : (ArrayList<Form>) unorganizedForms) {
            forms.add(unorganizedForm);
            if (unorganizedForm.isParent()) {
                addChildForms(application.metadata, unorganizedForm, forms);
            }
        }

        DisplayUtils.dpToPx(24F, getActivity());
        DisplayUtils.dpToPx(12F, getActivity());

        // Only the table names are kept; startImport looks each form up again by name.
        for (int i = 0; i < forms.size(); i++) {
            Form themeForm = (Form) forms.get(i);
            String registration = themeForm.getTableName();
            formTableNames.add(registration);
        }

        // With no stored credentials the import starts at once; otherwise a LoginTask runs first,
        // with a listener built around this fragment.
        if (CredentialsDao.getInstance().loadCredentials() == null) {
            startImport();
        } else {
            final LoginTask loginTask = new LoginTask(ApplicationController.instance.getServiceRegistry().syncState, getActivity(), new LoginResultListener(this));
            loginTask.execute(new Void[0]);
        }

        return view;
    }
}
