/*
 * Lists the map layers held by the service registry in a RecyclerView, grouped under section
 * titles by srid, and turns a row click into a change of layer selection. onCreateView builds the
 * adapter over the shared items list and fills it through refreshList. onResume opens the
 * registry, fetches the "tiles" provider, starts a LayerCacheSizeTask and registers this fragment
 * as a selection listener and result callback; onPause cancels the tasks and undoes those
 * registrations. selectLayer updates the registry selection, stores the chosen keys under
 * "selectedMapLayer" and mirrors the change on the LayerManager.
 */
package app.map3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Set;

import app.list.InfoItem;
import app.list.MapListAdapter;
import app.list.MapLayerListener;
import app.list.SizeInfoItem;
import app.list.TitleInfoItem;
import app.map.LayerListener;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map2.ClickAction;
import app.dialog.AddCustomMapDialog;
import app.dialog.DoneListener;
import app.callback2.ApplicationModel;
import app.callback2.ResultCallback;
import app.storage2.TileDao;
import app.support.MultiPurposeHelper;
import app.support.MultiPurposeHelper;
import app.tasks.MapDeleteTask;
import util.StringUtils;
import app.sort.DistanceComparator;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;

public class MapLayerListFragment extends Fragment
        implements MapLayerListener, DoneListener, LoadCompetitionTask, LayerListener, ResultCallback {
    /**
     * Position 0 of items is the null "none" entry, so the search for selected rows starts at
     * DEFAULT_INDEX + 1.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Handed to mAdapter when it is built; refreshList clears and refills this same list rather
     * than assigning a new one.
     */
    public final ArrayList<InfoItem> items = new ArrayList<>();

    public TextView totalMemoryText;
    public MapListAdapter mAdapter;
    public RecyclerView layerList;
    /**
     * onPause cancels this task and then waits on its lock before dropping it.
     */
    public MapDeleteTask layerLoadTask = null;
    public LayerCacheSizeTask refreshTask = null; // refresh task for the layer sizes
    public TileDao tileCache;
    public String memoryUsageLabel;
    public View clearMemoryButton;
    /**
     * Set up in onCreateView to exactly two fraction digits with '.' as separator, so 1.5 formats
     * as "1.50".
     */
    public final DecimalFormat sizeFormat = new DecimalFormat();
    /**
     * Saved under "alreadyScrolledToActive" and read back in onCreateView; onComplete sets it to
     * false before rebuilding.
     */
    public boolean alreadyScrolled = false;

    /**
     * Rebuilds the list entries from all available layers, grouped by projection.
     */
    public final void refreshList() {
        // Rows are built in a local list so items is replaced in one step once every row exists.
        ArrayList<InfoItem> newItems = new ArrayList<InfoItem>();

        ApplicationModel model = ApplicationController.instance.getServiceRegistry();
        ArrayList<MapLayer> submittedLayers = new ArrayList<MapLayer>();
        submittedLayers.addAll(model.trackLayers.values());
        // List.sort is only available from API 24; on older devices the registry's order is kept.
        if (Build.VERSION.SDK_INT >= 24) {
            submittedLayers.sort(new DistanceComparator(this, 8));
        }
        // Holds the srid of the previous layer, so a title row is only considered when the srid
        // changes between neighbours.
        Integer currentEpsg = null;

        // Entry for the NONE layer (the null element)
        newItems.add(null);
        // Keeps consecutive 900913, 4326 and 3857 layers under one title even as the srid switches
        // among them; it is reset after a UTM title. Trace for srids 3857, 4326, 5000, 3857:
        // mercator title, no title, UTM title, mercator title again.
        boolean mercatorDone = false;
        for (MapLayer cachedLayer : submittedLayers) {
            SizeInfoItem newLayerInfo = new SizeInfoItem(cachedLayer);

            if (currentEpsg == null || currentEpsg.intValue() != cachedLayer.srid.intValue()) {
                currentEpsg = cachedLayer.srid.intValue();
                if (currentEpsg.intValue() != 900913
                        && currentEpsg.intValue() != 4326
                        && currentEpsg.intValue() != 3857) {
                    newItems.add(new TitleInfoItem(getResources().getString(no.soldetec.norgeskart.R.string.utmLayersTitle),
                            getResources().getString(no.soldetec.norgeskart.R.string.utmMapRequired)));
                    mercatorDone = false;
                } else if (!mercatorDone) {
                    newItems.add(new TitleInfoItem(getResources().getString(no.soldetec.norgeskart.R.string.mercatorLayersTitle),
                            getResources().getString(no.soldetec.norgeskart.R.string.mercatorMapRequired)));
                    mercatorDone = true;
                }
            }
            newItems.add(newLayerInfo);
        }

        items.clear();
        items.addAll(newItems);

        Set<MapLayer> selectedLayers = ApplicationController.instance.getServiceRegistry().selection.selectedLayers;

        // Called before the selectPosition calls below, which mark the rows of the current
        // selection.
        mAdapter.refreshSelection();

        alreadyScrolled = true;
        // Each selected layer is matched by key, not by object, against the first layer row with
        // the same key. Title rows are skipped by the instanceof check.
        for (MapLayer selected : selectedLayers) {
            for (int i = DEFAULT_INDEX + 1; i < items.size(); i++) {
                InfoItem item = items.get(i);
                if (!(item instanceof SizeInfoItem)) continue;
                MapLayer cache = ((SizeInfoItem) item).cache;
                if (cache != null && selected != null && cache.key.equals(selected.key)) {
                    mAdapter.selectPosition(i);

                    if (!alreadyScrolled) {
                        layerList.smoothScrollToPosition(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clean up asynctasks when they are no longer active.
     * This prevents exceptions from running when fragment is no longer attached to parent activity
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Cancelling only requests a stop; the empty synchronized block then waits until the task
        // releases its lock, so it is not still running once the fragment lets go of it.
        if (layerLoadTask != null) {
            layerLoadTask.cancel(true);
            synchronized (layerLoadTask.lock) {
                // just block until done
            }
            layerLoadTask = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Undoes the two registrations made in onResume, so no selection or result callbacks
        // arrive while paused.
        ApplicationController.instance.getServiceRegistry().selection.listeners.remove(this);

        ApplicationController.instance.getServiceRegistry().resultCallbacks.remove(this);

        // The registry is reset only when hosted outside MapActivity; inside it the registry is
        // left as is.
        if (!(getActivity() instanceof MapActivity)) {
            ApplicationController.instance.getServiceRegistry().reset();
        }

        // onResume fetches the provider again from the registry.
        tileCache = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The registry is opened before the provider lookup and reloadList, which both read from
        // it.
        ApplicationController.instance.getServiceRegistry().open(getActivity());
        tileCache = (TileDao) ApplicationController.instance.getServiceRegistry().getProvider("tiles");

        // Needs mAdapter and clearMemoryButton, which onCreateView creates.
        reloadList();

        ApplicationController.instance.getServiceRegistry().selection.listeners.add(this);
        ApplicationController.instance.getServiceRegistry().resultCallbacks.add(this);

        MapListAdapter.refreshAccessFlags();
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        out.putBoolean("alreadyScrolledToActive", alreadyScrolled);
    }

    /**
     * Toggles the clicked layer (null means the "none" row). When the helper reports 9 as
     * supported, several layers can be selected: a click adds an unselected layer or removes a
     * selected one, unless it is the only selected layer, in which case everything is cleared and
     * "None" stored. Otherwise the selection holds at most one layer, and clicking the selected
     * one clears it. Warns first when a depth layer is clicked while a sea chart is selected.
     */
    @Override
    public final void selectLayer(MapLayer clickedCache) {
        MapLayer selectedCache = ApplicationController.instance.getServiceRegistry().selection.selectedLayer;
        if (clickedCache != null
                && clickedCache.url.contains("wms.dybdedata")
                && selectedCache != null
                && selectedCache.url.contains("sjo_hovedkart")) {
            StringUtils.showToast(ApplicationController.instance, no.soldetec.norgeskart.R.string.seaMapDepthMapWarning, Toast.LENGTH_LONG);
        }

        SharedPreferences.Editor preferences = ApplicationController.instance.preferences.edit();

        Set<MapLayer> selectedLayers = ApplicationController.instance.getServiceRegistry().selection.selectedLayers;
        // Membership is decided by key, so an equal layer from another object still counts as
        // selected.
        boolean selected = false;
        for (MapLayer selectedLayer : selectedLayers)
            if (selectedLayer != null && clickedCache != null && selectedLayer.key.equals(clickedCache.key)) {
                selected = true;
                break;
            }

        ArrayList<MapLayer> deselectedLayers = new ArrayList<MapLayer>();
        ArrayList<MapLayer> selectLayers = new ArrayList<MapLayer>();
        // Starts as a copy of the previous selection; the multi-select branch removes every layer
        // whose key differs from the clicked one.
        selectLayers.addAll(selectedLayers);

        if (MultiPurposeHelper.getSharedInstance().isSupported(9)) {
            if (clickedCache != null && (!selected || selectedLayers.size() != 1)) {
                String addLayer = "";
                // Collects the keys of the other selected layers, each followed by a comma.
                // Example: selection A,B and a click on A gives "B,", trimmed to "B" below; a
                // click on unselected C gives "A,B," with C's key joined on via
                // StringUtils.concat.
                for (MapLayer selectedLayer : selectedLayers)
                    if (!selectedLayer.key.equals(clickedCache.key)) {
                        addLayer += selectedLayer.key + ",";
                        selectLayers.remove(selectedLayer);
                    }

                if (selected) {
                    addLayer = addLayer.endsWith(",") ? addLayer.substring(0, addLayer.length() - 1) : addLayer;
                    ApplicationController.instance.getServiceRegistry().selection.removeSelectedLayer(clickedCache);
                } else {
                    addLayer = StringUtils.concat(addLayer, clickedCache.key);
                    ApplicationController.instance.getServiceRegistry().selection.addSelectedLayer(clickedCache);
                }
                preferences.putString("selectedMapLayer", addLayer);
            } else {
                ApplicationController.instance.getServiceRegistry().selection.clearSelectedLayers();
                for (InfoItem sizeItem : items)
                    if (sizeItem instanceof SizeInfoItem) {
                        SizeInfoItem layerItem = (SizeInfoItem) sizeItem;
                        if (layerItem.cache != null) {
                            MultiPurposeHelper helper = ApplicationController.instance.getServiceRegistry().syncState.tileCache;
                            layerItem.cache.getClass();
                            helper.getClass();
                        }
                    }
                preferences.putString("selectedMapLayer", "None");
            }
        } else {
            ApplicationController.instance.getServiceRegistry().selection.clearSelectedLayers();
            if (clickedCache != null && !selected) {
                preferences.putString("selectedMapLayer", clickedCache.key);
                ApplicationController.instance.getServiceRegistry().selection.addSelectedLayer(clickedCache);
            } else {
                preferences.putString("selectedMapLayer", "None");
            }
        }

        // All puts above go through one editor and are written together; apply saves in the
        // background.
        preferences.apply();
        // Inside MapActivity the map layers are changed directly: with no multi-select or a click
        // on the "none" row all layers are cleared first, then the clicked layer is removed if it
        // was selected and added otherwise.
        if (getActivity() instanceof MapActivity) {
            if (clickedCache == null || !MultiPurposeHelper.getSharedInstance().isSupported(9)) {
                LayerManager.getCurrent().clearLayers();
                for (MapLayer addModel : deselectedLayers)
                    ((MapActivity) getActivity()).addMapLayer(addModel);
            }
            if (clickedCache != null)
                if (selected) {
                    LayerManager.getCurrent().removeLayer(clickedCache);
                } else ((MapActivity) getActivity()).addMapLayer(clickedCache);
        } else {
            // Outside MapActivity only the layers left in selectLayers are removed from the
            // LayerManager.
            for (MapLayer removeModel : selectLayers)
                LayerManager.getCurrent().removeLayer(removeModel);
            for (MapLayer addModel : deselectedLayers)
                ApplicationController.instance.getServiceRegistry().selection.addSelectedLayer(addModel);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Formatting is fixed before any row can be bound.
        sizeFormat.setMinimumFractionDigits(2);
        sizeFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols formatSymbols = sizeFormat.getDecimalFormatSymbols();
        formatSymbols.setDecimalSeparator('.');
        sizeFormat.setDecimalFormatSymbols(formatSymbols);

        // Inflate the layout for this fragment
        View root = inflater.inflate(no.soldetec.norgeskart.R.layout.fragment_map_list, container, false);

        // The value read here is not kept.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("screenAlwaysOn", true);

        memoryUsageLabel = getResources().getString(no.soldetec.norgeskart.R.string.tiles_memory_usage_label);

        layerList = (RecyclerView) root.findViewById(no.soldetec.norgeskart.R.id.mapList);

        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layerList.setLayoutManager(layoutManager);

        // The adapter has to exist before refreshList, which calls refreshSelection and
        // selectPosition on it.
        mAdapter = new MapListAdapter(getActivity(), items, this, true);
        layerList.setAdapter(mAdapter);

        refreshList();

        totalMemoryText = (TextView) root.findViewById(no.soldetec.norgeskart.R.id.totalMemoryUsageTV);

        clearMemoryButton = root.findViewById(no.soldetec.norgeskart.R.id.clearTotalMemoryButton);
        clearMemoryButton.setOnClickListener(new ClickAction(this));
        // Starts disabled; reloadList disables it again on every reload.
        clearMemoryButton.setEnabled(false);

        // Runs after refreshList, so a saved value replaces the one refreshList set.
        if (savedInstanceState != null) alreadyScrolled = savedInstanceState.getBoolean("alreadyScrolledToActive");

        return root;
    }

    /**
     * Tries to force a full refresh of layer meta data and icon.
     */
    public final void reloadList() {
        // Empties the adapter, disables the clear button and starts a new size task, keeping its
        // reference so onPause and onComplete can cancel it.
        mAdapter.clearItems();
        clearMemoryButton.setEnabled(false);

        refreshTask = new LayerCacheSizeTask(this);
        refreshTask.execute();
    }

    @Override
    public final void onComplete() {
        // Reset so the rebuilt list is treated as not yet scrolled to the selection.
        alreadyScrolled = false;
        // The running size task reads the list that refreshList refills.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshList();
        mAdapter.clearItems();
        refreshTask = new LayerCacheSizeTask(this);
        refreshTask.execute();
    }

    @Override
    public final void onDone() {
        // Asks the registry to fetch the map list from the server again.
        ApplicationController.instance.getServiceRegistry().syncMapsFromServer();
    }

    @Override
    public final void onCancel() {
        reloadList();
    }

    @Override
    public final void onRefresh() {
        // Opens the custom map dialog, passing this fragment to it.
        AddCustomMapDialog.newInstance(getActivity(), true, this).show(getActivity().getSupportFragmentManager(), "StartTrackingDialogFragment");
    }

    @Override
    public final void onLayerAdded(MapLayer addedLayer) {

    }

    @Override
    public final void onLayersChanged() {
        // Any change to the layers empties the adapter's items.
        mAdapter.clearItems();
    }

    @Override
    public final void showLayerInfo(MapLayer layer) {
        boolean hasCredentials = layer.hasCredentials;
        MapInfoFragment fragment = MapInfoFragment.newInstance(layer.key, hasCredentials);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        int layoutId = android.R.id.content;
        if (getActivity() instanceof MapActivity) {
            layoutId = no.soldetec.norgeskart.R.id.rightPanelContent;
        }
        androidx.fragment.app.FragmentTransaction transaction = StringUtils.beginTransaction(manager, manager);
        transaction.add(layoutId, fragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
        fragment.callback = this;
    }

    @Override
    public final void onLayerRemoved(MapLayer layer) {

    }

    @Override
    public final void showLoginRequired() {
        // Inside MapActivity the panel is closed; elsewhere the host activity finishes with result
        // code 101 and an empty intent.
        Toast.makeText(ApplicationController.instance.getApplicationContext(), no.soldetec.norgeskart.R.string.pro_subscription_required, Toast.LENGTH_LONG).show();
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).closePanel();
        } else {
            Intent intent = new Intent();
            getActivity().setResult(101, intent);
            getActivity().finish();
        }
    }

    @Override
    public final void showSignInPrompt() {
        // Same flow as showLoginRequired, with a different message.
        Toast.makeText(ApplicationController.instance.getApplicationContext(), no.soldetec.norgeskart.R.string.proplus_subscription_required, Toast.LENGTH_LONG).show();
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).closePanel();
        } else {
            Intent intent = new Intent();
            getActivity().setResult(101, intent);
            getActivity().finish();
        }
    }
}
