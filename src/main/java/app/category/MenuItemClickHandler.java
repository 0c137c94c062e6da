/*
 * Handles toolbar items of a DigiThemeRegListFragment: storing the list as a GPX file, sharing it,
 * loading a file, and deleting all records after confirmation. Each known id is matched in turn
 * and unknown ids do nothing, yet every click returns true, so the menu event always counts as
 * handled.
 */
package app.category;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.dialog.StoreGpxDialog;
import app.selection.AlertDialogBuilder;
import com.google.android.material.internal.OwnerDialogCallback;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class MenuItemClickHandler implements Toolbar.OnMenuItemClickListener {
    public final DigiThemeRegListFragment fragment;

    public MenuItemClickHandler(DigiThemeRegListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_store_file) {
            DigiThemeRegListFragment fragment1 = this.fragment;
            // The shape-id filter is cleared before the store dialog opens. The dialog gets
            // poi_directory for point lists and track_directory for every other shape, plus the
            // caller tag DigiThemeRegListFrg.
            fragment1.shapeIdFilter = null;
            String shapeTable = fragment1.shape == Form.Shape.point ? "poi_directory" : "track_directory";
            StoreGpxDialog.newInstance(shapeTable, "DigiThemeRegListFrg").show(fragment1.getParentFragmentManager(), "StoreGpxDialog");
        } else if (menuItem.getItemId() == R.id.action_share_file) {
            DigiThemeRegListFragment fragment1 = this.fragment;
            // The shared file is named after the title of the form whose table the list shows.
            String fileName = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(fragment1.dataTable).getTitle();
            fragment1.createGpxFile(fileName);
        } else if (menuItem.getItemId() == R.id.action_load_file) {
            DigiThemeRegListFragment fragment1 = this.fragment;
            // Only loading into area_form is gated. Without a pro subscription or license the user
            // sees a toast, then MapActivity shows its pro-required screen, or any other host
            // finishes with result 910.
            if (fragment1.dataTable.equals("area_form") && !ApplicationController.hasProSubscription() && !ApplicationController.hasProLicense()) {
                Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.new_pro_subscription_required, Toast.LENGTH_LONG).show();
                if (fragment1.getActivity() instanceof MapActivity) {
                    ((MapActivity) fragment1.getActivity()).showProRequired();
                } else {
                    Intent intent = new Intent();
                    fragment1.getActivity().setResult(910, intent);
                    fragment1.getActivity().finish();
                }
            } else {
                // The system document picker allows any MIME type, and the chosen file comes back
                // to the fragment under request code 10.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                fragment1.startActivityForResult(intent, 10);
            }
        } else if (menuItem.getItemId() == R.id.action_delete_all) {
            // Delete-all asks first in a dialog that back presses and outside taps cannot close;
            // the yes and no buttons carry the actions set here.
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
            builder.setMessage(R.string.delete_all_in_list_warning);
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.setPositiveButton(R.string.yes);
            builder.positiveAction = new com.google.android.material.bottomappbar.b_2(fragment);
            builder.setNegativeButton(R.string.no);
            builder.negativeAction = new OwnerDialogCallback(this, 20);
            builder.create();
        }
        return true;
    }
}
