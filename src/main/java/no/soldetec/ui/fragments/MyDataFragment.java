/*
 * Builds a checkable list of registration forms and turns actions on its rows into map-layer
 * visibility changes, navigation into a form's contents, or a result for the hosting activity.
 * onCreateView sets up the list and toolbar, then onActivityCreated fills items with one of two
 * sets: the root forms with their nested child themes when no parent table is given, or the parent
 * form's direct child themes. A Media row may follow either set. Checking a row recomputes the
 * selected and unselected tables from all rows and saves them in the service registry. Child
 * activity results and server delete events close the host with a matching result code, and the
 * deletePerformed flag is kept across recreation.
 */
package no.soldetec.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import app.track.TrackManager;

import app.background.BackgroundTask;

import registration.RegistrationsModel;

import java.util.ArrayList;

import app.list.MapRowActions;
import app.list.DataRowAdapter;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.source.adaptive.getdigithemebyuuid.ChildTheme;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.DigiThemeRegistrationListActivity;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.activities.MyDataCategoryActivity;

import util.CategoryUtil;

import com.squareup.otto.Subscribe;

import app.category.GpxImportStarter;
import app.category.ServerDeleteEvent;
import app.category.DigiThemeRegListFragment;
import app.category.CategoryItem;

import app.map.layers.MapLayerHelper;

import app.callback2.ApplicationModel;

import app.support.MultiPurposeHelper;

import app.purchase.Feature2;

/**
 * Receives the row callbacks from DataRowAdapter through MapRowActions. It acts either as a panel
 * inside MapActivity or as the content of a standalone activity, and most callbacks branch on
 * which host it has.
 */
public class MyDataFragment extends Fragment implements MapRowActions {

    /**
     * Added to the recursion level in buildFormTree, so with 0 the root rows get 0, their children
     * 1, grandchildren 2, and so on.
     */
    public static final int ROOT_DEPTH = 0;

    /**
     * Holds CategoryItem rows in display order. The adapter and every row callback index into it
     * by position, so the order here must match what the list shows.
     */
    public final ArrayList items = new ArrayList();

    /**
     * Set when a child activity returns 903 or a delete event of the fourth kind arrives. It is
     * saved in onSaveInstanceState and decides between 903 and 900 in finishWithResult.
     */
    public boolean deletePerformed = false;

    public ListView listView = null;

    /**
     * Rebuilt in every onResume with the current deletePerformed value. Extras added later by
     * getMessage ride on this instance when the activity finishes.
     */
    public Intent resultIntent;

    /**
     * Copied from the fragment arguments by restoreParentArgs. A null value means the root level
     * is shown.
     */
    public String parentDataTable = null;

    public Long parentLocalId = null;
    public Long parentSchemaId = null;

    public Toolbar toolbar = null;

    /**
     * Flattens a form and its child themes depth first, parent before children. Example: A has
     * children B and C, and B has child D, giving [A(0), B(1), D(2), C(1)], where the number is
     * what is stored in total. A child theme whose table name resolves to no form is skipped
     * together with its whole subtree.
     */
    public static ArrayList buildFormTree(
            ArrayList selectedPoiTables, ArrayList selectedTrackTables, CategoryItem parent, int level
    ) {
        parent.total = ROOT_DEPTH + level;
        ArrayList result = new ArrayList();
        result.add(parent);

        for (ChildTheme dt : parent.form.getChildThemes()) {
            Form form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(dt.getFormTableName());

            if (form == null)
                continue;

            Boolean selected = isFormSelected(selectedPoiTables, selectedTrackTables, form);

            boolean isLayerForm = MapLayerHelper.hasShape(form);
            result.addAll(buildFormTree(selectedPoiTables, selectedTrackTables,
                    new CategoryItem(form, selected, isLayerForm), level + 1));
        }

        return result;
    }


    /**
     * Returns a three-state value: membership in the point list for point forms, membership in the
     * track list for polyline or polygon forms, and null for any other shape.
     */
    public static Boolean isFormSelected(ArrayList selectedPoiTables, ArrayList selectedTrackTables, Form form) {
        if (form.getShape() == Form.Shape.point)
            return selectedPoiTables.contains(form.getTableName());
        else if (form.getShape() == Form.Shape.polyline || form.getShape() == Form.Shape.polygon)
            return selectedTrackTables.contains(form.getTableName());
        else
            return null;
    }


    /**
     * Runs after onCreateView, so listView already exists. items was cleared there, which keeps a
     * recreated view from showing rows twice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ArrayList visiblePoiTables = ApplicationController.instance.getServiceRegistry().visiblePoi;
        ArrayList visibleTrackTables = ApplicationController.instance.getServiceRegistry().visibleTracks;

        // Restores the flag written under the same key by onSaveInstanceState.
        if (savedInstanceState != null) {
            deletePerformed = savedInstanceState.getBoolean("DeletePerformed", false);
        }

        Form digiThemeRootForm = null;

        ApplicationModel model = ApplicationController.instance.getServiceRegistry();

        // Must run before the branch below, because parentDataTable decides between the root level
        // and the child level.
        restoreParentArgs(getArguments());

        if (parentDataTable == null) {

            // Root level: each visible registration form whose mode matches the tracker text and
            // whose task group is 0 becomes a root with its full subtree.
            for (Form form : model.metadata.getRegistrationForms()) {

                // Root level: forms allowed without a parent, in the current mode and without a task group
                if (!ApplicationController.instance.getServiceRegistry().syncState.isLayerVisible(null, form)) {
                    continue;
                }

                if (form.getMode().equals(model.locationTracker.text) && form.getTaskGroup() == 0) {
                    Boolean selected = isFormSelected(visiblePoiTables, visibleTrackTables, form);

                    boolean isLayerForm = MapLayerHelper.hasShape(form);
                    items.addAll(buildFormTree(visiblePoiTables, visibleTrackTables,
                            new CategoryItem(form, selected, isLayerForm), ROOT_DEPTH));
                }
            }

        } else {
            // Child level: only the parent form's direct child themes are listed, without
            // recursion, and their depth field is left untouched.
            digiThemeRootForm = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(parentDataTable);


            for (ChildTheme dt : (digiThemeRootForm.getChildThemes()))
            {
                Form form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(dt.getFormTableName());

                if (form != null) {

                    if (ApplicationController.instance.getServiceRegistry().syncState.isLayerVisible(digiThemeRootForm, form)) {
                        Boolean selected = isFormSelected(visiblePoiTables, visibleTrackTables, form);
                        items.add(new CategoryItem(form, selected, MapLayerHelper.hasShape(form)));
                    }
                }
            }
        }

        // Appended last on both levels. At root level digiThemeRootForm is still null, so Media is
        // checked for visibility with no parent.
        if (model.backend != null) {
            Form mediaForm = model.metadata.getFormFromTableName("Media");

            if (ApplicationController.instance.getServiceRegistry().syncState.isLayerVisible(digiThemeRootForm, mediaForm)) {
                Boolean selected = isFormSelected(visiblePoiTables, visibleTrackTables, mediaForm);
                items.add(new CategoryItem(mediaForm, selected, MapLayerHelper.hasShape(mediaForm)));
            }
        }

        // Passes this fragment as the MapRowActions target, so check and open actions on rows come
        // back to the methods below.
        listView.setAdapter(new DataRowAdapter(getActivity(), items, this, false));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The title shows whether the root list or a parent's children is displayed. It is refreshed
     * on each resume because restoreParentArgs rereads the arguments here.
     */
    @Override
    public void onResume() {
        super.onResume();

        restoreParentArgs(getArguments());

        if (parentDataTable == null)
            toolbar.setTitle(R.string.menu_title_my_data);
        else
            toolbar.setTitle(R.string.display_children);

        resultIntent = new Intent();
        resultIntent.putExtra("DeletePerformed", deletePerformed);
        new BackgroundTask(this).execute();
    }

    /**
     * Uses the same key that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("DeletePerformed", deletePerformed);
    }

    /**
     * Registration here and removal in onStop limit getMessage and eventListener to the started
     * period. The field holds one fixed listener, so the same instance is added and removed.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationController.eventBus.register(this);
        RegistrationsModel.getInstance().pendingTasks.add(eventListener);
    }

    @Override
    public void onStop() {
        ApplicationController.eventBus.unregister(this);
        RegistrationsModel.getInstance().pendingTasks.remove(eventListener);
        super.onStop();
    }

    /**
     * Request code 1 is the one onDeleteItem uses. Code 903 only records a deletion and keeps this
     * screen open. Codes 901, 902, 905 and 906 are passed on to the caller with the deletion flag
     * added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 903) {
                resultIntent.putExtra("DeletePerformed", true);
                deletePerformed = true;
            } else if (resultCode == 902 || resultCode == 906 || resultCode == 901 ||
                    resultCode == 905) {
                if (deletePerformed) {
                    data.putExtra("DeletePerformed", true);
                }
                getActivity().setResult(resultCode, data);
                getActivity().finish();

            } else if (resultCode == 904) {
                if (deletePerformed) {
                    data.putExtra("DeletePerformed", true);
                }
                data.putExtra("DataTable", data.getStringExtra("DataTable"));
                data.putExtra("ShapeId", data.getLongExtra("ShapeId", -1));
                data.putExtra("Shape", data.getIntExtra("Shape", -1));
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        }
    }

    /**
     * items is cleared because a fragment instance can create its view again, and
     * onActivityCreated then appends to the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        items.clear();
        View view = inflater.inflate(R.layout.fragment_data_list, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);

        // Shown while the list has no items.
        View emptyView = view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        toolbar = view.findViewById(R.id.toolbarActionbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        // Back navigation goes through finishWithResult so that the deletion flag reaches the
        // caller.
        toolbar.setNavigationOnClickListener((View v) -> finishWithResult());


        listView.setSelector(R.drawable.list_selector);

        return view;
    }



    /**
     * Inside MapActivity only this panel is popped from the back stack. Otherwise the activity
     * ends with 903 and resultIntent after a deletion, or with 900 and no data.
     */
    public void finishWithResult() {
        if (getActivity() instanceof MapActivity) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            if (deletePerformed)
                getActivity().setResult(903, resultIntent);
            else
                getActivity().setResult(900);
            getActivity().finish();

        }
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so when arguments exist both ids become 0 rather
     * than null. They stay null only when there are no arguments at all.
     */
    public final void restoreParentArgs(Bundle args) {
        if (args != null) {
            parentDataTable = args.getString("parentDataTable");
            parentLocalId = args.getLong("parentLocalId");
            parentSchemaId = args.getLong("parentSchemaId");
        }
    }

    /**
     * The event type is mapped to a case from 0 to 3. Cases 0, 1 and 2 finish a standalone host
     * with 902, 906 or 901; case 2 sends no localId. Inside MapActivity those cases do nothing,
     * and any other value is ignored.
     */
    @Subscribe
    public void getMessage(final ServerDeleteEvent event) {
        switch (CategoryUtil.getType(event.type)) {
            case 0:
                if (!(getActivity() instanceof MapActivity)) {
                    resultIntent.putExtra("DataTable", event.name);
                    resultIntent.putExtra("ShapeId", event.formId);
                    resultIntent.putExtra("Shape", event.shape.ordinal());
                    resultIntent.putExtra("localId", event.rowId);
                    getActivity().setResult(902, resultIntent);
                    getActivity().finish();
                }
                break;
            case 1:
                if (!(getActivity() instanceof MapActivity)) {
                    resultIntent.putExtra("DataTable", event.name);
                    resultIntent.putExtra("ShapeId", event.formId);
                    resultIntent.putExtra("Shape", event.shape.ordinal());
                    resultIntent.putExtra("localId", event.rowId);
                    getActivity().setResult(906, resultIntent);
                    getActivity().finish();
                }
                break;
            case 2:
                if (!(getActivity() instanceof MapActivity)) {
                    resultIntent.putExtra("DataTable", event.name);
                    resultIntent.putExtra("ShapeId", event.formId);
                    resultIntent.putExtra("Shape", event.shape.ordinal());
                    getActivity().setResult(901, resultIntent);
                    getActivity().finish();
                }
                break;
            // Records the deletion only outside MapActivity, but restarts the background task in
            // both hosts.
            case 3:
                if (!(getActivity() instanceof MapActivity)) {
                    resultIntent.putExtra("DeletePerformed", true);
                    deletePerformed = true;
                }

                new BackgroundTask(this).execute();
                break;
        }
    }

    /**
     * Final so the same instance that is added to pendingTasks in onStart is removed in onStop.
     */
    public final GpxImportStarter eventListener = new GpxImportStarter(this);

    /**
     * Stores the new state on the row, then rebuilds the full selected and unselected lists from
     * every row, not just the changed one. Example: poi_form checked, track_form unchecked,
     * displayAsPoints true gives selected points [poi_form], unselected tracks [track_form] and
     * unselected points [track_start_point]. Rows of other shapes land in neither list, and a null
     * check state counts as unselected.
     */
    @Override
    public void onItemCheckedChanged(int position, boolean checked) {

        ((CategoryItem)items.get(position)).checked = checked;

        ArrayList selectedPoiTables = new ArrayList<>();
        ArrayList selectedTrackTables = new ArrayList<>();

        ArrayList unSelectedPoiTables = new ArrayList<>();
        ArrayList unSelectedTrackTables = new ArrayList<>();

        for (CategoryItem i : (ArrayList<CategoryItem>) items) {

            Form f = i.form;
            Boolean isChecked = i.checked;

            if (isChecked != null && isChecked) {
                if (f.getShape() == Form.Shape.point) {
                    selectedPoiTables.add(f.getTableName());
                } else if (f.getShape() == Form.Shape.polyline || f.getShape() == Form.Shape.polygon) {
                    selectedTrackTables.add(f.getTableName());

                    // With displayAsPoints set, the track start points are a point layer, so they
                    // follow track_form in the point lists.
                    if (f.getTableName().equals("track_form")) {
                        if (TrackManager.getInstance().displayAsPoints)
                            selectedPoiTables.add("track_start_point");
                    }
                }
            } else {
                if (f.getShape() == Form.Shape.point) {
                    unSelectedPoiTables.add(f.getTableName());
                } else if (f.getShape() == Form.Shape.polyline || f.getShape() == Form.Shape.polygon) {
                    unSelectedTrackTables.add(f.getTableName());

                    if (f.getTableName().equals("track_form")) {
                        if (TrackManager.getInstance().displayAsPoints)
                            unSelectedPoiTables.add("track_start_point");
                    }
                }
            }
        }

        // Both categories are updated before the preferences are saved, so the saved state
        // includes both changes.
        ApplicationController.instance.getServiceRegistry().updatePoiCategories(selectedPoiTables, unSelectedPoiTables);
        ApplicationController.instance.getServiceRegistry().updateTrackCategories(selectedTrackTables, unSelectedTrackTables);

        ApplicationController.instance.getServiceRegistry().saveCategoryPreferences();

        // Only a map host reloads its data, and only the store that matches the changed row's
        // shape.
        if (getActivity() instanceof MapActivity) {
            if (((CategoryItem)items.get(position)).form.getShape() == Form.Shape.point) {
                ApplicationController.instance.getServiceRegistry().pointStore.refresh();
            } else {
                ApplicationController.instance.getServiceRegistry().trackStore.loadTracks();
            }
        }
    }

    /**
     * Opens the contents of the tapped form. Forms with a drawing-code codelist, and the four
     * built-in tables, use the category view; all other forms use the registration list.
     */
    @Override
    public void onDeleteItem(final int position) {

        Form form = ((CategoryItem)items.get(position)).form;
        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (getActivity() instanceof MapActivity) {
            // In the map host, live points need the LivePoints feature. Without it the purchase
            // screen is shown instead of the contents.
            if (form.getTableName().equals("live_point_form") && !ApplicationController.instance.getSubscriptionManager().hasFeature(Feature2.LivePoints)) {
                Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.dynamic_point_subscription_required, Toast.LENGTH_LONG).show();
                (((MapActivity)getActivity())).showPurchaseScreen();
                return;
            }

            Bundle args = new Bundle();

            if (parentDataTable != null)
                args.putString("parentDataTable", parentDataTable);

            if (parentLocalId != null)
                args.putLong("parentLocalId", parentLocalId);

            if (parentSchemaId != null)
                args.putLong("parentSchemaId", parentSchemaId);

            args.putString("DataTable", form.getTableName());
            args.putString("Title", form.getTitle());
            args.putInt("Shape", form.getShape().ordinal());


            Fragment fragment;
            if (form.getDrawingCodeCodelist() != null || form.getTableName().equals("poi_form") || form.getTableName().equals("route_form")
                    || form.getTableName().equals("track_form") || form.getTableName().equals("area_form")) {
                fragment = new MyDataCategoryFragment();
            } else {
                fragment = new DigiThemeRegListFragment();
            }
            fragment.setArguments(args);

            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            // Added to the map's right panel and put on the back stack, so finishWithResult can
            // pop it again.
            transaction.add(R.id.rightPanelContent, fragment, null);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // In a standalone host, a live-point row without support ends the activity with 910.
            if (form.getTableName().equals("live_point_form") && !MultiPurposeHelper.getSharedInstance().isSupported(8)) {
                Toast.makeText(ApplicationController.instance.getApplicationContext(), R.string.dynamic_point_subscription_required, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                getActivity().setResult(910, intent);
                getActivity().finish();
                return;
            }

            Intent i;
            if (form.getDrawingCodeCodelist() != null || form.getTableName().equals("poi_form") || form.getTableName().equals("route_form")
                    || form.getTableName().equals("track_form") || form.getTableName().equals("area_form")) {
                i = new Intent(getActivity(), MyDataCategoryActivity.class);
            } else {
                i = new Intent(getActivity(), DigiThemeRegistrationListActivity.class);
            }

            if (parentDataTable != null)
                i.putExtra("parentDataTable", parentDataTable);

            // Reaches -1 only when the fragment had no arguments, because restoreParentArgs
            // otherwise leaves 0 here.
            if (parentLocalId != null)
                i.putExtra("parentLocalId", parentLocalId);
            else
                i.putExtra("parentLocalId", (long) -1);

            if (parentSchemaId != null)
                i.putExtra("parentSchemaId", parentSchemaId);
            else
                i.putExtra("parentSchemaId", (long) -1);

            i.putExtra("DataTable", form.getTableName());
            i.putExtra("Title", form.getTitle());
            i.putExtra("Shape", form.getShape().ordinal());
            // Request code 1 makes the child's result arrive in onActivityResult.
            startActivityForResult(i, 1);
        }
    }

    /**
     * Required by MapRowActions; no area is loaded from this list.
     */
    @Override
    public void onLoadArea(int position) {

    }

    /**
     * Required by MapRowActions; this list shows no details.
     */
    @Override
    public void onShowDetails(int position) {

    }

    /**
     * Required by MapRowActions; selecting a row has no effect here.
     */
    @Override
    public void onSelectItem(int position) {

    }
}
