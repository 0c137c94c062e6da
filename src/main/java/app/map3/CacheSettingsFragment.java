/*
 * Lists the map layers from the service registry in a RecyclerView, grouped under projection
 * headers, and shows each map's on-disk size plus a running total. refreshList rebuilds the shared
 * items list, which both the adapter and CacheSizeTask read. onResume, onComplete and onCancel
 * each start a new CacheSizeTask, so sizes are measured again after those events. onResume
 * attaches the registry, fetches the tile store into tileCache, registers this fragment as a
 * result callback and starts a scan; onPause cancels the running tasks and undoes those steps. The
 * subscription prompts open the subscription screen inside MapActivity, and in other hosts finish
 * the activity with result code 101.
 */
package app.map3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Set;

import app.callback2.ResultCallback;
import util.StringUtils;
import app.dialog.AddCustomMapDialog;
import app.dialog.DoneListener;
import app.list.InfoItem;
import app.list.MapLayerListener;
import app.list.MapListAdapter;
import app.list.SizeInfoItem;
import app.list.TitleInfoItem;
import app.map.MapLayer;
import app.map2.ClickAction;
import app.sort.DistanceComparator;
import app.storage2.TileDao;
import app.tasks.MapDeleteTask;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

/**
 * ### CacheSettingsFragment
 *
 * Fragment listing the available map layers, grouped by projection,
 * together with the on-disk size of each map and the total size.
 *
 * The [sizeTask] runs in the background, iterates through all listed
 * maps and calculates their on-disk size, publishing progress so the
 * UI can update incrementally.
 */
public class CacheSettingsFragment
        extends Fragment
        implements MapLayerListener, DoneListener,
        LoadCompetitionTask, ResultCallback {

    /**
     * Holds one leading null, then TitleInfoItem headers and SizeInfoItem rows. The adapter and
     * CacheSizeTask both read this same instance, so it is refilled in place and never reassigned.
     */
    public final ArrayList items = new ArrayList();
    public MapListAdapter adapter;
    public RecyclerView listView;
    public TextView totalSizeView;
    public TileDao tileCache;
    /**
     * onPause cancels this task and clears the reference while holding the task's lock.
     */
    public MapDeleteTask mapLoadTask = null;
    /**
     * onCreateView sets this to exactly two fraction digits with '.' as the decimal separator;
     * CacheSizeTask uses it for each map's size text and for the total, so 3.14159 is shown as
     * 3.14.
     */
    public final DecimalFormat sizeFormat = new DecimalFormat();
    public View clearButton;
    /**
     * Limits refreshList to a single scroll to the active layer. It is restored from
     * "alreadyScrolledToActive" in saved state and reset by onComplete.
     */
    public boolean scrolledToActive = false;
    public String memoryUsageLabel;
    /**
     * Refers to the current size scan, if any; the task sets this back to null itself in
     * onPostExecute.
     */
    public CacheSizeTask sizeTask = null;

    public static final int DEFAULT_INT = 0;

    @Override
    public final void selectLayer(MapLayer mapLayer) {
        // Overlay set from the shared map state; only its first element, in toArray order, is
        // inspected below.
        Set loadedLayers = ApplicationController.instance.getServiceRegistry().mapState.overlays;

        if (mapLayer != null) {
            // Warns when a sea chart base layer is chosen while the first overlay is a depth-data
            // WMS layer. The null check guards only this warning.
            if (mapLayer.url.contains("sjo_hovedkart")
                    && loadedLayers != null
                    && loadedLayers.size() > 0
                    && ((MapLayer) loadedLayers.toArray()[0]).url.contains("wms.dybdedata")) {
                StringUtils.showToast(ApplicationController.instance, R.string.seaMapDepthMapWarning, Toast.LENGTH_LONG);
            }
        }

        /*
         * Save the selected map to preferences.
         */
        SharedPreferences.Editor editor = ApplicationController.instance.preferences.edit();
        // The key is stored under "selectedMap" before the layer is applied.
        editor.putString("selectedMap", mapLayer.key);
        editor.apply();

        // MapActivity applies the layer through its own method; any other host sets it directly on
        // the shared map state.
        if (getActivity() instanceof MapActivity) {
            MapActivity mapView = (MapActivity) getActivity();

            /*
             * Select the map layer.
             */
            mapView.selectMapLayer(mapLayer);
        } else {
            ApplicationController.instance.getServiceRegistry().mapState.setActiveLayer(mapLayer);
        }


    }

    @Override
    public final void onPause() {
        super.onPause();

        // The reference is cleared inside the task's own lock, so code synchronized on that lock
        // sees either the task or null.
        if (mapLoadTask != null) {
            mapLoadTask.cancel(true);
            synchronized (mapLoadTask.lock) {
                mapLoadTask = null;
            }
        }

        // Any running scan stops here. onResume starts a new one on the next entry.
        if (sizeTask != null) {
            sizeTask.cancel(true);
            sizeTask = null;
        }

        // Pairs with the add in onResume, so the registry stops calling back into this fragment
        // while it is paused.
        ApplicationController.instance.getServiceRegistry().resultCallbacks.remove(this);

        // The registry is detached only outside MapActivity. onResume attaches it unconditionally.
        if (!(getActivity() instanceof MapActivity)) {
            ApplicationController.instance.getServiceRegistry().detachActivity();
        }
        // CacheSizeTask reads tileCache, so a scan depends on onResume having set it again.
        tileCache = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Attach and fetch tileCache before starting the scan below, because CacheSizeTask reads
        // tileCache for every row.
        ApplicationController.instance.getServiceRegistry().attachActivity(getActivity());
        tileCache = (TileDao) ApplicationController.instance.getServiceRegistry().getService("tiles");

        // onPause cancelled and dropped the previous scan, so each resume needs a new task.
        sizeTask = new CacheSizeTask(this);
        sizeTask.execute();

        ApplicationController.instance.getServiceRegistry().resultCallbacks.add(this);

        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onComplete() {
        scrolledToActive = false;
        if (sizeTask != null) {
            sizeTask.cancel(true);
            sizeTask = null;
        }
        refreshList();

        adapter.notifyDataSetChanged();

        sizeTask = new CacheSizeTask(CacheSettingsFragment.this);
        sizeTask.execute();
    }

    @Override
    public final void showLayerInfo(MapLayer mapLayer) {
        // Opens MapInfoFragment for the layer, passing its key and credential flag, and adds it to
        // the back stack. In MapActivity it goes into the right panel; otherwise it covers the
        // whole content area.
        boolean hasCredentials = mapLayer.hasCredentials;
        String key = mapLayer.key;
        MapInfoFragment mapInfoFragment = MapInfoFragment.newInstance(key, hasCredentials);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        int target = (getActivity() instanceof MapActivity) ? R.id.rightPanelContent : android.R.id.content;
        androidx.fragment.app.FragmentTransaction transaction = StringUtils.beginTransaction(fragmentManager, fragmentManager);
        transaction.add(target, mapInfoFragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public final void showLoginRequired() {
        Context context = ApplicationController.instance.getApplicationContext();
        Toast.makeText(context, R.string.pro_subscription_required, Toast.LENGTH_LONG).show();

        if (getActivity() instanceof MapActivity) {
            MapActivity mapView = (MapActivity) getActivity();
            mapView.showSubscriptionScreen();
        } else {
            Intent intent = new Intent();
            getActivity().setResult(101, intent);
            getActivity().finish();
        }
    }

    /**
     * Rebuilds items from the registry's layer list, inserting a projection header whenever the
     * srid changes. Example: srids 3857, 3857, 25833, 4326 give null, Mercator header, row, row,
     * UTM header, row, Mercator header, row. The UTM flag is never reset, so the UTM header
     * appears at most once. The Mercator flag is cleared after the UTM header, so Mercator maps
     * listed after UTM maps get a second Mercator header.
     */
    public final void refreshList() {
        ArrayList layers = ApplicationController.instance.getServiceRegistry().getMapLayers();
        ArrayList adapterList = new ArrayList();
        Integer lastSrid = null;
        boolean mercatorHeaderShown = false;
        boolean utmHeaderShown = false;

        /*
         * Sort the list.
         */
        if (Build.VERSION.SDK_INT >= 24) {
            // List.sort is a default method only from API 24, so older devices keep the registry's
            // order.
            layers.sort(new DistanceComparator(this, 0x7));
        }

        // This null stays at index 0. CacheSizeTask and the scroll search below pass over it
        // because null is never an instance of SizeInfoItem.
        adapterList.add(null);

        for (Object object : layers) {
            MapLayer layer = (MapLayer) object;
            SizeInfoItem item = new SizeInfoItem(layer);

            // Header logic runs only when the srid differs from the previous row's srid, so
            // consecutive maps with the same projection share one header.
            if (lastSrid == null || lastSrid != layer.srid.intValue()) {
                lastSrid = layer.srid.intValue();

                // 900913, 4326 and 3857 go into the Mercator group; every other srid goes into the
                // UTM group.
                if (lastSrid == 900913 || lastSrid == 4326 || lastSrid == 3857) {
                    if (!mercatorHeaderShown) {
                        TitleInfoItem title = new TitleInfoItem(getResources().getString(R.string.mercatorGroupTitle), getResources().getString(R.string.mercatorGroupSubTitle));
                        adapterList.add(title);
                        mercatorHeaderShown = true;
                    }
                } else {
                    if (!utmHeaderShown) {
                        TitleInfoItem title = new TitleInfoItem(getResources().getString(R.string.utmGroupTitle), getResources().getString(R.string.utmGroupSubTitle));
                        adapterList.add(title);
                        utmHeaderShown = true;
                        mercatorHeaderShown = false;
                    }
                }
            }

            adapterList.add(item);
        }

        // Clear and addAll keep the same list object that the adapter and CacheSizeTask hold.
        items.clear();
        items.addAll(adapterList);

        /*
         * Check if we should scroll to the active map layer.
         */
        MapLayer activeLayer = ApplicationController.instance.getServiceRegistry().layerRepository.selectedLayer;
        // With no active layer the adapter only refreshes its selection. Otherwise the first
        // SizeInfoItem whose key matches is selected and smoothly scrolled to, once per
        // scrolledToActive reset.
        if (activeLayer == null) {
            adapter.refreshSelection();
        } else if (!scrolledToActive) {
            scrolledToActive = true;
            for (int i = 0; i < items.size(); i++) {
                InfoItem item = (InfoItem) items.get(i);

                if (item instanceof SizeInfoItem) {
                    if (((SizeInfoItem) item).cache.key.equals(activeLayer.key)) {
                        adapter.selectPosition(i);
                        listView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        }

    }

    @Override
    public final void onCancel() {
        adapter.notifyDataSetChanged();
        clearButton.setEnabled(false);

        sizeTask = new CacheSizeTask(CacheSettingsFragment.this);
        sizeTask.execute();
    }

    @Override
    public final void onDone() {
        ApplicationController.instance.getServiceRegistry().reloadMaps();
    }

    @Override
    public final void onRefresh() {
        /*
         * Show screen for adding custom maps.
         */
        AddCustomMapDialog dialog = AddCustomMapDialog.newInstance(getActivity(), false, this);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        dialog.show(fragmentManager, "StartTrackingDialogFragment");
    }

    @Override
    public final void showSignInPrompt() {
        Context context = ApplicationController.instance.getApplicationContext();
        Toast.makeText(context, R.string.proplus_subscription_required, Toast.LENGTH_LONG).show();

        if (getActivity() instanceof MapActivity) {
            MapActivity mapView = (MapActivity) getActivity();
            mapView.showSubscriptionScreen();
        } else {
            Intent intent = new Intent();
            getActivity().setResult(101, intent);
            getActivity().finish();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fixed '.' separator makes the size text independent of the device locale.
        sizeFormat.setMinimumFractionDigits(2);
        sizeFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols symbols = sizeFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        sizeFormat.setDecimalFormatSymbols(symbols);

        View mainLayout = inflater.inflate(R.layout.fragment_map_list, container, false);
        LinearLayout buttonLayout = (LinearLayout) mainLayout.findViewById(R.id.deleteAllLayout);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean screenAlwaysOn = preferences.getBoolean("screenAlwaysOn", true);
        memoryUsageLabel = getResources().getString(R.string.tiles_memory_usage_label);

        listView = mainLayout.findViewById(R.id.mapList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        // The adapter must exist before refreshList runs, because refreshList calls selectPosition
        // or refreshSelection on it, and the scroll uses listView.
        adapter = new MapListAdapter(getActivity(), items, this, false);
        listView.setAdapter(adapter);

        refreshList();

        totalSizeView = (TextView) mainLayout.findViewById(R.id.totalMemoryUsageTV);

        clearButton = mainLayout.findViewById(R.id.clearTotalMemoryButton);
        clearButton.setOnClickListener(new ClickAction(this));
        // Stays disabled until the first CacheSizeTask finishes and enables it in onPostExecute.
        clearButton.setEnabled(false);

        // Restores the scroll flag after the initial refreshList has run, so that earlier call
        // always uses the default false.
        if (savedInstanceState != null) {
            scrolledToActive = savedInstanceState.getBoolean("alreadyScrolledToActive");
        }

        return mainLayout;
    }

}
