/*
 * Imports GPX waypoints as point registrations in the background and reports the outcome.
 * onPreExecute shows a non-cancelable progress dialog and locks the screen orientation.
 * doInBackground calls importFile on the worker thread, and onPostExecute calls showResult, which
 * closes the dialog, restores the orientation and tells the user how the import went. The fields
 * shapes, importedCount, skippedCount, progressDialog and savedOrientation carry state between
 * those phases. mode picks the target: 0 treats the fragment as a DigiThemeRegListFragment and any
 * other value as a MyDataCategoryFragment.
 */
package app.category;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import util.StringUtils;
import app.dravetra.GeoFileUtils;
import app.markers.Poi;
import app.selection.AlertDialogBuilder;
import app.selection.AlertDialogWrapper;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.MyDataCategoryFragment;

public final class GpxImportTask extends AsyncTask<Uri, Void, Void> {
    public final androidx.fragment.app.Fragment fragment;
    /**
     * Decides which fragment type every method casts to: 0 means DigiThemeRegListFragment, any
     * other value means MyDataCategoryFragment.
     */
    public int mode;
    /**
     * Counts null entries in the parsed list; any non-zero value makes showResult report a failure
     * instead of the import ratio.
     */
    public int skippedCount = 0;
    /**
     * Waypoints written to storage; shown as importedCount/total in the final toast.
     */
    public int importedCount = 0;
    /**
     * Parsed waypoint list. It stays null when the file cannot be opened or parsed, which
     * showResult reports with the parse-failure dialog.
     */
    public ArrayList shapes = null;
    /**
     * Created in onPreExecute and dismissed in showResult, which relies on AsyncTask calling both
     * for the same instance.
     */
    public AlertDialogWrapper progressDialog = null;
    /**
     * Orientation the activity requested before the import, put back in showResult after the lock
     * applied in onPreExecute.
     */
    public int savedOrientation = 0;



    /**
     * The fragment must match mode, because each method casts it by mode: a
     * DigiThemeRegListFragment for 0, a MyDataCategoryFragment otherwise.
     */
    public GpxImportTask(int mode, androidx.fragment.app.Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public GpxImportTask(MyDataCategoryFragment fragment) {
        this(1, fragment);
    }

    public GpxImportTask(DigiThemeRegListFragment fragment) {
        this(0, fragment);

    }


    /**
     * Runs on the worker thread. Each branch opens the URI, tries the normal parser, and on a null
     * result reopens the URI and tries the sanitized parser. Every non-null waypoint then becomes
     * a point row plus a poi_form registration, while null entries only raise skippedCount.
     */
    public final void importFile(Uri... uriArr) {
        int mode = this.mode;
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (mode) {
            default:
                InputStream inputStream = null;
                // Only the first URI is read; any further URIs are ignored.
                Uri uri = uriArr[0];
                try {
                    // If the URI cannot be opened the method returns with shapes still null, so
                    // showResult shows the parse-failure dialog.
                    inputStream = ApplicationController.instance.getApplicationContext().getContentResolver().openInputStream(uri);
                } catch (Exception unused) {
                    return;
                }
                MyDataCategoryFragment myDataCategoryFragment = (MyDataCategoryFragment) fragment;
                com.google.android.play.core.appupdate.f_2 parsedGpx = GeoFileUtils.parseGpx(inputStream, myDataCategoryFragment.form.getTableName());
                // The first parse has already read the stream, so it is closed and the URI
                // reopened to give the sanitizing parser the file from the start.
                if (parsedGpx == null) {
                    try {
                        inputStream.close();
                        inputStream = ApplicationController.instance.getApplicationContext().getContentResolver().openInputStream(uri);
                        parsedGpx = GeoFileUtils.parseGpxSanitized(inputStream, myDataCategoryFragment.form.getTableName());
                    } catch (IOException unused2) {
                        closeQuietly(inputStream);
                        return;
                    }
                }
                // The stream is closed once parsing is over, whether or not a result came back.
                closeQuietly(inputStream);
                if (parsedGpx != null) {
                    this.shapes = (ArrayList) parsedGpx.h;
                    // The category codelist is loaded once, before the loop, and searched for each
                    // waypoint to fill custom_category.
                    ArrayList codelist = ApplicationController.instance.getServiceRegistry().codelists.getEntries("category_poi");
                    ArrayList arrayList = this.shapes;
                    // An empty list returns before any DAO is touched; showResult then shows the
                    // no-waypoints toast.
                    if (arrayList == null || arrayList.size() <= 0) {
                        return;
                    }
                    // Points go into the points table, while registrations go into the DAO named
                    // by the fragment's form table.
                    PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");
                    RegistrationsDao registrationsDao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(myDataCategoryFragment.form.getTableName());
                    Iterator it = this.shapes.iterator();
                    while (it.hasNext()) {
                        Poi poi = (Poi) it.next();
                        if (poi != null) {
                            poi.refreshLocation();
                            poi.description = "poi_form";
                            Form formFromTableName = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("poi_form");
                            // The form is cleared for every waypoint, so fields not set below,
                            // such as the dates when timestamp is 0, do not carry values from an
                            // earlier use.
                            formFromTableName.clearContent();
                            formFromTableName.getField("poi_name").setValueText(poi.name);
                            formFromTableName.getField("poi_description").setValueText(poi.notes);
                            long j = poi.timestamp;
                            // Dates are set only for a positive timestamp, written as decimal
                            // text, e.g. 12345 becomes "12345"; zero or negative values leave the
                            // date fields untouched.
                            if (j > 0) {
                                formFromTableName.getRegisteredDateField().setValueText(String.valueOf(j));
                                formFromTableName.getUpdatedDateField().setValueText(String.valueOf(j));
                            }
                            Field field = formFromTableName.getField("poi_category");
                            // The waypoint's order code is turned into a position in the category
                            // list, so the field stores a list index rather than the raw code.
                            field.setValueListIndex(field.codeToListIndex(poi.order));
                            // Each codelist entry whose code equals the waypoint's order writes
                            // its external value to custom_category. With several matches the last
                            // one wins, and with none the field is not set here.
                            Iterator it2 = codelist.iterator();
                            while (it2.hasNext()) {
                                CodelistEntry codelistEntry = (CodelistEntry) it2.next();
                                if (codelistEntry.getCode() == poi.order) {
                                    formFromTableName.getField("custom_category").setValueText(codelistEntry.getExternalValue());
                                }
                            }
                            // The point row is written before the registration, which is linked to
                            // it by poi.id.
                            pointDao.insert(poi);
                            registrationsDao.insertRegistration(formFromTableName, poi.id, false, null);
                            this.importedCount++;
                        } else {
                            this.skippedCount++;
                        }
                    }
                    return;
                }
                return;
            // Same flow as the default branch, but the table comes from the fragment's dataTable
            // and no custom_category lookup is done.
            case 0:
                InputStream inputStream2 = null;
                Uri uri2 = uriArr[0];
                try {
                    inputStream2 = ApplicationController.instance.getApplicationContext().getContentResolver().openInputStream(uri2);
                } catch (Exception unused3) {
                    return;
                }
                DigiThemeRegListFragment digiThemeRegListFragment = (DigiThemeRegListFragment) fragment;
                com.google.android.play.core.appupdate.f_2 parsedGpx2 = GeoFileUtils.parseGpx(inputStream2, digiThemeRegListFragment.dataTable);
                if (parsedGpx2 == null) {
                    try {
                        inputStream2.close();
                        inputStream2 = ApplicationController.instance.getApplicationContext().getContentResolver().openInputStream(uri2);
                        parsedGpx2 = GeoFileUtils.parseGpxSanitized(inputStream2, digiThemeRegListFragment.dataTable);
                    } catch (IOException unused4) {
                        closeQuietly(inputStream2);
                        return;
                    }
                }
                closeQuietly(inputStream2);
                if (parsedGpx2 != null) {
                    ArrayList arrayList2 = (ArrayList) parsedGpx2.h;
                    this.shapes = arrayList2;
                    if (arrayList2 == null || arrayList2.size() <= 0) {
                        return;
                    }
                    PointDao pointDao2 = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");
                    RegistrationsDao registrationsDao2 = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(digiThemeRegListFragment.dataTable);
                    Iterator it3 = this.shapes.iterator();
                    while (it3.hasNext()) {
                        Poi poi3 = (Poi) it3.next();
                        if (poi3 != null) {
                            // Every waypoint's order is replaced by the list's code, so the
                            // category index below always reflects the list the user imports into,
                            // not the value read from the file.
                            poi3.order = digiThemeRegListFragment.code;
                            this.importedCount++;
                            poi3.refreshLocation();
                            poi3.description = "poi_form";
                            Form formFromTableName2 = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("poi_form");
                            formFromTableName2.clearContent();
                            formFromTableName2.getField("poi_name").setValueText(poi3.name);
                            formFromTableName2.getField("poi_description").setValueText(poi3.notes);
                            long j2 = poi3.timestamp;
                            if (j2 > 0) {
                                formFromTableName2.getRegisteredDateField().setValueText(String.valueOf(j2));
                                formFromTableName2.getUpdatedDateField().setValueText(String.valueOf(j2));
                            }
                            Field field2 = formFromTableName2.getField("poi_category");
                            field2.setValueListIndex(field2.codeToListIndex(poi3.order));
                            pointDao2.insert(poi3);
                            registrationsDao2.insertRegistration(formFromTableName2, poi3.id, false, null);
                        } else {
                            this.skippedCount++;
                        }
                    }
                }
                return;
        }
    }

    /**
     * Closes a stream that may be null and ignores close errors, so cleanup never aborts the
     * import path.
     */
    private static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException unused) {
        }
    }

    /**
     * Message precedence: a null shapes list gives the parse-failure dialog, then empty, then any
     * skipped, else imported/total. For example, 5 of 5 imports shows "… 5/5".
     */
    public final void showResult() {
        int mode = this.mode;
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (mode) {
            default:
                // Runs on the main thread. Dismissing the dialog and restoring savedOrientation
                // undo what onPreExecute set, whatever the outcome.
                this.progressDialog.dismiss();
                MyDataCategoryFragment myDataCategoryFragment = (MyDataCategoryFragment) fragment;
                myDataCategoryFragment.getActivity().setRequestedOrientation(this.savedOrientation);
                if (this.shapes == null) {
                    GeoFileUtils.showTextDialog(myDataCategoryFragment.getActivity(), myDataCategoryFragment.getResources().getString(R.string.could_not_Parse_gpx));
                } else if (this.shapes.size() == 0) {
                    StringUtils.showToast(ApplicationController.instance, R.string.no_waypoints_in_file, Toast.LENGTH_LONG);
                } else if (this.skippedCount > 0) {
                    // skippedCount takes the place of the ratio, e.g. 2 null waypoints out of 10
                    // gives "2 Load of GPX failed…" even though 8 were written.
                    Toast.makeText(ApplicationController.instance.getApplicationContext(), this.skippedCount + " Load of GPX failed, please send us the gpx file", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ApplicationController.instance.getApplicationContext(), myDataCategoryFragment.getResources().getString(R.string.numberOfImportedPois) + ' ' + this.importedCount + '/' + this.shapes.size(), Toast.LENGTH_LONG).show();
                }
                // Inside MapActivity the map view is redrawn directly; in any other host result
                // code 1 is set for the activity's caller.
                if (myDataCategoryFragment.getActivity() instanceof MapActivity) {
                    ApplicationController.instance.getServiceRegistry().mapView.refresh();
                } else {
                    myDataCategoryFragment.getActivity().setResult(1);
                }
                // A DataChangedEvent is posted in every outcome, including a parse failure.
                DataChangedEvent dataChangedEvent = new DataChangedEvent();
                ApplicationController.eventBus.post(dataChangedEvent);
                break;
            // Same reporting as the default branch, but the event is posted before the map
            // refresh, and the fragment's records are reloaded last so the list shows the new
            // points.
            case 0:
                this.progressDialog.dismiss();
                DigiThemeRegListFragment digiThemeRegListFragment2 = (DigiThemeRegListFragment) fragment;
                digiThemeRegListFragment2.getActivity().setRequestedOrientation(this.savedOrientation);
                if (this.shapes == null) {
                    GeoFileUtils.showTextDialog(digiThemeRegListFragment2.getActivity(), digiThemeRegListFragment2.getResources().getString(R.string.could_not_Parse_gpx));
                } else if (this.shapes.size() == 0) {
                    StringUtils.showToast(ApplicationController.instance, R.string.no_waypoints_in_file, Toast.LENGTH_LONG);
                } else if (this.skippedCount > 0) {
                    Toast.makeText(ApplicationController.instance.getApplicationContext(), this.skippedCount + " Load of GPX failed, please send us the gpx file", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ApplicationController.instance.getApplicationContext(), digiThemeRegListFragment2.getResources().getString(R.string.numberOfImportedPois) + ' ' + this.importedCount + '/' + this.shapes.size(), Toast.LENGTH_LONG).show();
                }
                DataChangedEvent dataChangedEvent2 = new DataChangedEvent();
                ApplicationController.eventBus.post(dataChangedEvent2);
                if (digiThemeRegListFragment2.getActivity() instanceof MapActivity) {
                    ApplicationController.instance.getServiceRegistry().mapView.refresh();
                } else {
                    digiThemeRegListFragment2.getActivity().setResult(1);
                }
                digiThemeRegListFragment2.reloadRecords();
                break;
        }
    }

    /**
     * Both cases call importFile, which branches on mode itself; the method returns null because
     * the results travel through the fields.
     */
    @Override
    public final Void doInBackground(Uri... uris) {
        int mode = this.mode;
        switch (mode) {
            case 1:
                importFile(uris);
                return null;
            default:
                importFile(uris);
                return null;
        }

    }

    /**
     * Calls showResult on the main thread once importFile has finished, whatever the mode.
     */
    @Override
    public final void onPostExecute(Void result) {
        int mode = this.mode;
        switch (mode) {
            case 1:
                showResult();
                break;
            default:
                showResult();
                break;
        }

    }

    /**
     * Runs on the main thread before the import. The requested orientation is saved, then replaced
     * by the current screen orientation from DisplayRotationCompat so the screen keeps its
     * rotation while the file is read.
     */
    @Override
    public final void onPreExecute() {
        int mode = this.mode;
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (mode) {
            default:
                super.onPreExecute();
                MyDataCategoryFragment myDataCategoryFragment = (MyDataCategoryFragment) fragment;
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(myDataCategoryFragment.getActivity());
                alertDialogBuilder.setTitle(R.string.reading_file);
                alertDialogBuilder.setMessage(R.string.please_wait);
                alertDialogBuilder.setSpinner();
                // Both flags are false so the user cannot close the dialog before showResult
                // dismisses it.
                alertDialogBuilder.cancelable = false;
                alertDialogBuilder.canceledOnTouchOutside = false;
                alertDialogBuilder.showProgress = true;
                this.progressDialog = alertDialogBuilder.create();
                this.savedOrientation = myDataCategoryFragment.getActivity().getRequestedOrientation();
                myDataCategoryFragment.getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(myDataCategoryFragment.getActivity()));
                break;
            // Same dialog and orientation setup for a DigiThemeRegListFragment.
            case 0:
                super.onPreExecute();
                DigiThemeRegListFragment digiThemeRegListFragment = (DigiThemeRegListFragment) fragment;
                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(digiThemeRegListFragment.getActivity());
                alertDialogBuilder2.setTitle(R.string.reading_file);
                alertDialogBuilder2.setMessage(R.string.please_wait);
                alertDialogBuilder2.setSpinner();
                alertDialogBuilder2.cancelable = false;
                alertDialogBuilder2.canceledOnTouchOutside = false;
                alertDialogBuilder2.showProgress = true;
                this.progressDialog = alertDialogBuilder2.create();
                this.savedOrientation = digiThemeRegListFragment.getActivity().getRequestedOrientation();
                digiThemeRegListFragment.getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(digiThemeRegListFragment.getActivity()));
                break;
        }
    }
}
