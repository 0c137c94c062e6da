/*
 * Dispatches the toolbar menu of a category list fragment. The actions are saving or sharing the
 * form's data as GPX, picking a file to import, confirming deletion of all items or of empty
 * categories, and opening live point services. The export tasks and confirmation callbacks receive
 * the fragment itself, which also holds the shared file and the progress dialog. Every click is
 * reported as handled.
 */
package app.category;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.internal.OwnerDialogCallback;

import java.io.File;

import app.dialog.StoreGpxDialog;
import app.gpx.ExportTracksTask;
import app.selection.AlertDialogBuilder;
import export.ExportPoisTask;
import util.ListUtils;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.LivePointServicesListActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.LivePointServicesFragment;
import no.soldetec.ui.fragments.MyDataCategoryFragment;

public final class CategoryMenuListener implements Toolbar.OnMenuItemClickListener {
    public final MyDataCategoryFragment fragment;

    public CategoryMenuListener(MyDataCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MyDataCategoryFragment fragment = this.fragment;
        // Point forms save to the POI directory setting and all other shapes to the track
        // directory setting.
        if (item.getItemId() == R.id.action_store_file) {
            String defaultDirectory;
            if (fragment.form.getShape() == Form.Shape.point) {
                defaultDirectory = "poi_directory";
            } else {
                defaultDirectory = "track_directory";
            }
            StoreGpxDialog newInstance
                    = StoreGpxDialog.newInstance(defaultDirectory, "MyDataCategoryFrg");
            newInstance.show(fragment.getParentFragmentManager(), "StoreGpxDialog");
        }
        // This check is a separate if rather than an else-if, but resource ids are distinct, so
        // only one action runs per click.
        if (item.getItemId() == R.id.action_share_file) {
            Context context = fragment.getActivity();
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                // The file goes into a tmp folder under the app's external files directory, which
                // is created on first use.
                File tmpDir = new File(externalDir, "tmp");
                if (!tmpDir.exists()) {
                    tmpDir.mkdir();
                }
                // The file is named after the form title; for example, a form titled Trips gives
                // tmp/Trips.gpx. The fragment keeps this reference, and both export tasks receive
                // the fragment along with the path.
                fragment.sharedFile
                        = new File(tmpDir, fragment.form.getTitle() + ".gpx");

                if (fragment.form.getShape() == Form.Shape.point) {
                    String tableName = fragment.form.getTableName();
                    // Exports only points whose datatable exactly equals this form's table.
                    String whereClause = "datatable='" + tableName + "'";
                    new ExportPoisTask(fragment.getActivity(), null, fragment.sharedFile.getPath(),
                            whereClause, false, fragment, tableName).execute();
                } else {
                    Context tmpContext = fragment.getContext();
                    AlertDialogBuilder dialog = new AlertDialogBuilder(tmpContext);
                    int title;
                    if (fragment.sharedFile != null) {
                        title = R.string.share_file;
                    } else {
                        title = R.string.store_file;
                    }
                    dialog.title(title);
                    dialog.content(R.string.please_wait_creating_file);
                    dialog.cancelable = false;
                    dialog.cancelOnTouchOutside = false;
                    dialog.progressIndeterminate();
                    // The user cannot dismiss this dialog. It is stored on the fragment, which the
                    // track export task also receives.
                    fragment.progressDialog = dialog.show();
                    new ExportTracksTask(null, fragment.sharedFile.getPath(),
                            fragment.form, fragment, null).execute();
                }
            } else {
                ListUtils.showToast(ApplicationController.instance,
                        "Could not access filesystem.",
                        Toast.LENGTH_LONG);
            }
        } else if (item.getItemId() == R.id.action_load_file) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // Filter's list of items to only include files with MIME-type specified by setType.
            //  "*/*" for any type
            intent.setType("*/*");
            // The chosen document comes back to the fragment's onActivityResult with request code
            // 10.
            fragment.startActivityForResult(intent, 10);
        } else if (item.getItemId() == R.id.action_delete_all) {
            // Delete all in list:
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(fragment.getActivity());
            dialogBuilder.content(R.string.delete_all_in_list_warning);
            dialogBuilder.cancelable = false;
            dialogBuilder.cancelOnTouchOutside = false;
            dialogBuilder.positiveText(R.string.yes);
            dialogBuilder.negativeText(R.string.no);
            // Nothing is removed until the user confirms. The positive callback is built with the
            // fragment.
            dialogBuilder.onPositive = new OwnerDialogCallback(fragment);
            dialogBuilder.show();
        } else if (item.getItemId() == R.id.action_remove_empty_categories) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(fragment.getActivity());
            dialogBuilder.content(R.string.remove_empty_categories_warning);
            dialogBuilder.cancelable = false;
            dialogBuilder.cancelOnTouchOutside = false;
            dialogBuilder.positiveText(R.string.yes);
            dialogBuilder.negativeText(R.string.no);
            dialogBuilder.onPositive = new com.google.android.material.navigation.j_2(fragment);
            dialogBuilder.show();
        } else if (item.getItemId() == R.id.action_live_kml_services) {
            FragmentManager manager = fragment.getActivity().getSupportFragmentManager();

            // Inside MapActivity the services list opens in the right panel and Back removes it.
            // Any other host starts a separate activity instead.
            if (fragment.getActivity() instanceof MapActivity) {
                LivePointServicesFragment newVehicleFragment = new LivePointServicesFragment();
                androidx.fragment.app.FragmentTransaction
                        transaction
                        = manager.beginTransaction();
                transaction.add(R.id.rightPanelContent, newVehicleFragment, "LivePointServicesFragment"
                        );
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                Intent intent = new Intent(fragment.getActivity(), LivePointServicesListActivity.class);
                fragment.startActivity(intent);
            }
        }

        // Returning true marks every menu click as consumed, including ids not handled above.
        return true;
    }
}
