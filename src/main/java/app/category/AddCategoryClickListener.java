/*
 * Reacts to the add-category button in a category list fragment. It first requires a subscription
 * and then a logged-in user. It then opens a dialog for creating a category that matches the
 * fragment's form. The fragment supplies the form and its category table name, and it also
 * receives the dialog's outcome. The form's shape picks which of three dialogs is shown.
 */
package app.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.dialog.AreaIconDialog;
import app.dialog.PoiCategoryDialog;
import app.dialog.TrackStyleDefaults;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.fragments.MyDataCategoryFragment;

/**
 * Handles clicking the add-category button
 */
public final class AddCategoryClickListener implements View.OnClickListener {
    public final MyDataCategoryFragment fragment;

    public AddCategoryClickListener(MyDataCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A user with neither subscription is sent to the subscriptions screen. Inside MapActivity
        // that screen opens in place; any other host activity finishes and returns result code 910
        // with an empty intent.
        boolean cancel = !(ApplicationController.hasPro3Subscription()
                || ApplicationController.hasProPlusSubscription());
        if (cancel) {
            Toast.makeText(ApplicationController.instance.getApplicationContext(),
                    R.string.pro_subscription_required, Toast.LENGTH_LONG)
                    .show();
            if (fragment.getActivity() instanceof MapActivity) {
                MapActivity mapActivity = (MapActivity) fragment.getActivity();
                mapActivity.showSubscriptions();
            } else {
                Intent intent = new Intent();
                fragment.getActivity().setResult(910, intent);
                fragment.getActivity().finish();
            }
            return;
        }

        // Creating a category also needs a logged-in user in the settings store. The subscription
        // check runs first, so a user without a subscription never reaches this message.
        cancel = ApplicationController.instance.getSettingsStore().loggedInUser
                == null;
        if (cancel) {
            Toast.makeText(fragment.getContext(), R.string.log_in_to_create_categories,
                    Toast.LENGTH_LONG).show();
            return;
        }
        String tableName, categoryTableName;
        int categoryBaseCode;
        String currentTableName = fragment.form.getTableName();
        // Maps the fragment's form table to a category table and a base code. For example,
        // route_form gives category_route and 70000. Any other form table ends the click without
        // opening a dialog.
        switch (currentTableName) {
            case "poi_form":
                tableName = "category_poi";
                categoryBaseCode = 90000;
                break;
            case "area_form":
                tableName = "category_area";
                categoryBaseCode = 100000;
                break;
            case "track_form":
                tableName = "category_track";
                categoryBaseCode = 80000;
                break;
            case "route_form":
                tableName = "category_route";
                categoryBaseCode = 70000;
                break;
            default:
                return;
        }
        // Add new category:
        MetadataModel.getInstance().getFormFromTableName(tableName);

        // Polygon and point forms use their own dialogs, each with a fixed table and base code.
        // Every other shape, including a polyline form, uses the track style dialog with the
        // fragment's own categoryTableName and the base code chosen by the switch.
        if (fragment.form.getShape() == Form.Shape.polygon) {
            categoryTableName = "category_area";
            AreaIconDialog dialog = new AreaIconDialog();
            Bundle arguments = new Bundle();
            arguments.putString("categoryTableName", categoryTableName);
            arguments.putInt("categoryBaseCode", 100000);
            dialog.setArguments(arguments);
            FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
            dialog.show(manager, "AreaCategoryDlgFrg");
            // The fragment is the listener on each branch, so the outcome of whichever dialog was
            // shown returns to it.
            dialog.listener = fragment;
        } else if (fragment.form.getShape() == Form.Shape.point) {
            categoryTableName = "category_poi";
            PoiCategoryDialog dialog = new PoiCategoryDialog();
            Bundle arguments = new Bundle();
            arguments.putString("categoryTableName", categoryTableName);
            arguments.putInt("categoryBaseCode", 90000);
            dialog.setArguments(arguments);
            FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
            dialog.show(manager, "CategoryDialogFragment");
            dialog.listener = fragment;
        } else {
            categoryTableName = fragment.categoryTableName;
            TrackStyleDefaults dialog = new TrackStyleDefaults();
            Bundle arguments = new Bundle();
            arguments.putString("categoryTableName", categoryTableName);
            arguments.putInt("categoryBaseCode", categoryBaseCode);
            dialog.setArguments(arguments);
            FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
            dialog.show(manager, "LineCategoryDlgFrg");
            dialog.listener = fragment;
        }
    }
}
