/*
 * Shows a scrollable list of culture history entries for one category code, with a toolbar and two
 * check boxes that turn images and descriptions on and off in the adapter. Each onResume re-reads
 * the fragment arguments, works out a map center, rebuilds the list and adapter, and scrolls back
 * to the last opened row. Opening an item either starts an ArchiveLookupTask or opens a detail
 * panel directly. The task is held in loadTask and is cancelled in onStop or when another item is
 * opened. Census person and apartment panels open only while such a task is held, and onPause may
 * post a map redraw event.
 */
package no.soldetec.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.CultureHistoryStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.ActionCallback;

import archive.ArchiveLookupTask;

import app.map.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;

import app.list.CultureItemAdapter;
import app.list.CultureListCallbacks;

import app.callback2.CultureHistoryItem;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.CencusApartmentsListActivity;
import no.soldetec.ui.activities.CencusPersonsListActivity;
import no.soldetec.ui.activities.CultureHistoryDetailsActivity;
import no.soldetec.ui.activities.MapActivity;

import app.category.ApartmentListFragment;
import app.category.CultureDetailFragment;
import app.category.CultureListOptionsListener;
import panels.MapRenderChangedEvent;
import app.category.OccupantListFragment;

import app.storage2.PointDao;

import util.StringUtils;

import app.dravetra.AppUtil;

public class CultureHistoryListFragment extends Fragment implements CultureListCallbacks {
    public RecyclerView recyclerView = null;

    /**
     * Category code read from the "Code" argument, and -1 until arguments are read. It is passed
     * to the item query and is part of each per-category display preference key.
     */
    public int code = -1;
    public CultureItemAdapter adapter;
    public CheckBox displayImagesCheckBox;
    public CheckBox displayDescriptionCheckBox;
    public Toolbar toolbar;
    public LinearLayout toolbarTextLayout;
    public String tableName;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Row last opened through openItem, which onResume scrolls back to. It is set with indexOf, so
     * it becomes -1 when the item is not in items.
     */
    public int selectedIndex = DEFAULT_INDEX;
    public ArrayList items;

    /**
     * Read and cleared in onPause. When it is true and the host is a MapActivity, a
     * MapRenderChangedEvent may be posted.
     */
    public boolean needsMapRefresh = false;

    /**
     * The one archive lookup in flight, or null. openItem cancels the previous task before
     * replacing it, onStop cancels and clears it, and openPersons and openApartments do nothing
     * while it is null.
     */
    public ArchiveLookupTask loadTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_culture_history_list, container, false);

        displayImagesCheckBox = (CheckBox) view.findViewById(R.id.displayImagesCHB);
        displayDescriptionCheckBox = (CheckBox) view.findViewById(R.id.displayDescriptionCHB);
        toolbarTextLayout = (LinearLayout) view.findViewById(R.id.toolBarTextLayout);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);

        FragmentActivity activity = getActivity();
        Object lock = androidx.core.content.ContextCompat.class;
        toolbar.setOverflowIcon(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_more_vert_white_24dp));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new CultureListOptionsListener(this, 0));
        toolbar.inflateMenu(R.menu.export_import_context);
        toolbar.setOnMenuItemClickListener(new ActionCallback(this, 14));

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The task is cancelled with interruption and then dropped, so later openPersons or
        // openApartments calls are ignored until openItem starts a new lookup.
        if (this.loadTask != null ) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Copies the table name, code and title from the bundle, and must run after onCreateView
     * because it uses toolbar. A null bundle changes nothing, so tableName keeps its previous
     * value. When a form is found for the table and it lacks file support, both file menu items
     * are hidden. When no form is found, they stay visible.
     */
    public void readArguments(Bundle bd) {
        if (bd != null) {
            tableName = bd.getString("DataTable");
            code = bd.getInt("Code", -1);

            String title = (String) bd.get("Title");
            toolbar.setTitle(title);

            Form form = ApplicationController.instance.getServiceRegistry().formRegistry.getFormFromTableName(this.tableName);
            if  (form != null && !form.isFileSupport()) {
                toolbar.getMenu().findItem(R.id.action_store_file).setVisible(false);
                toolbar.getMenu().findItem(R.id.action_load_file).setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Arguments are re-read on every resume, so code and tableName are set before the
        // preference keys and the query below use them.
        readArguments(getArguments());

        ApplicationController.instance.getServiceRegistry().formRegistry.getFormFromTableName(this.tableName);

        GeoPoint centerPoint;
        // The center comes from the live map when the host is a MapActivity, and otherwise from
        // stored preferences.
        if (this.getActivity() instanceof MapActivity) {
            MapActivity ma = (MapActivity) this.getActivity();
            centerPoint = ma.mapView.getMapCenterLatLon();
        } else {
            SharedPreferences prefs = ApplicationController.instance.preferences;
            // Preferences hold coordinates as integer millionths of a degree, so 60500000 becomes
            // 60.5. Missing keys give 0, so the point falls back to 0,0.
            double lat = ((double) prefs.getInt("latitude", 0))/1000000;
            double lon = ((double) prefs.getInt("longitude", 0))/1000000;
            centerPoint = new GeoPoint(lat, lon);
        }

        // A new list and adapter are built on every resume from the code and the center point
        // computed above.
        items = CultureHistoryStore.c(this.code, centerPoint, null);
        getActivity();
        adapter = new CultureItemAdapter(items, this);

        // Display flags are stored per category, so code 12 reads "displayCultureImages_12". Both
        // flags default to true, and each one is pushed to its check box and to the adapter before
        // the adapter is attached.
        boolean displayCultureImages = ApplicationController.instance.preferences.getBoolean("displayCultureImages_" + this.code, true);
        displayImagesCheckBox.setChecked(displayCultureImages);
        this.adapter.showImages = displayCultureImages;
        displayImagesCheckBox.setOnClickListener(new CultureListOptionsListener(this, 1));

        boolean displayCultureDescription = ApplicationController.instance.preferences.getBoolean("displayCultureDescription_" + this.code, true);
        this.displayDescriptionCheckBox.setChecked(displayCultureDescription);
        this.adapter.showSubtitles = displayCultureDescription;
        this.displayDescriptionCheckBox.setOnClickListener(new CultureListOptionsListener(this, 2));

        recyclerView.setAdapter(this.adapter);
        recyclerView.scrollToPosition(this.selectedIndex);

        // Only this code hides the toolbar text area. Other codes leave its visibility as it is.
        if (this.code == 99036) {
            toolbarTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is reset before the panel check, so at most one event is posted each time it is
        // set, and it is cleared even when no event is sent.
        if (getActivity() instanceof MapActivity && this.needsMapRefresh) {
            this.needsMapRefresh = false;

            Fragment frag = ((MapActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.rightPanelContent);
            // The redraw event goes to the event bus only when the right panel visibly shows a
            // MyDataCategoryFragment.
            if (frag != null && frag.isVisible() && frag instanceof MyDataCategoryFragment) {
                MapRenderChangedEvent ev = new MapRenderChangedEvent();
                ApplicationController.eventBus.post(ev);
            }
        }

    }


    @Override
    public void openPersons(CultureHistoryItem item) {
        // Acts only while a lookup task is held. The item is put in the selection cache before the
        // occupant list panel is opened.
        if (this.loadTask != null) {
            // Cache culture history list items.
            ApplicationController.instance.getServiceRegistry().selectionCache.put(item);
            Intent intent = new Intent(getActivity(), CencusPersonsListActivity.class);
            AppUtil.openFragmentInPanel(getActivity(), OccupantListFragment.class, intent, 0, false);
        }
    }

    @Override
    public void openApartments(CultureHistoryItem item) {
        // Uses the same guard and cache step as openPersons, but opens the apartment list panel
        // instead.
        if (this.loadTask != null) {
            // Cache culture history list items.
            ApplicationController.instance.getServiceRegistry().selectionCache.put(item);
            Intent intent = new Intent(getActivity(), CencusApartmentsListActivity.class);
            AppUtil.openFragmentInPanel(getActivity(), ApartmentListFragment.class, intent, 0, false);
        }
    }

    @Override
    public void onLoadFailed() {
        // The toast uses the application instance as its context rather than the activity.
        StringUtils.showToast(ApplicationController.instance, R.string.domicileInfoCouldNotBeLoaded, Toast.LENGTH_LONG);
    }

    /**
     * Marks the item's shape as visible for this table in the points store. Tracks are reloaded
     * only when the host is a MapActivity.
     */
    public void showOnMap(CultureHistoryItem item) {
        PointDao dao = (PointDao) ApplicationController.instance.getServiceRegistry().getService("points");

        dao.setVisible(this.tableName, item.shapeId, true);
        if (getActivity() instanceof MapActivity) {
            ApplicationController.instance.getServiceRegistry().layers.loadTracks();
        }
    }

    /**
     * Selects the item on the map when the host is a MapActivity. It then starts an archive lookup
     * when archiveId is set, or otherwise opens the detail panel directly. Finally selectedIndex
     * records the row for the next resume.
     */
    public void openItem(CultureHistoryItem item) {
        if (getActivity() instanceof MapActivity) {
            ((MapActivity) getActivity()).selectFeature(this.tableName, Form.Shape.point, item.shapeId, true, true, false);
        }

        if (item.archiveId != null) {
            ArchiveLookupTask task = new ArchiveLookupTask();
            task.sourceMapping = new HashMap<>();
            Resources res = ApplicationController.instance.getResources();
            String[] sources = res.getStringArray(R.array.arkivverket_source);
            String[] mapping = res.getStringArray(R.array.arkivverket_mapping);
            // The two resource arrays are parallel, so sources[i] maps to mapping[i]. mapping must
            // be at least as long as sources, or the loop throws.
            for (int i = 0; i < sources.length; i++) {
                task.sourceMapping.put(sources[i], mapping[i]);
            }
            task.loaded = false;
            task.failed = false;

            // The task reports back through this fragment, which is set as its listener.
            task.item = item;
            task.listener = this;
            // Only one lookup runs at a time: the older task is cancelled before the new one is
            // stored and started.
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
            }
            this.loadTask = task;
            task.execute();
        } else {
            // The detail panel gets schemaId and, when a current location exists, the point's y as
            // latitude and its x as longitude.
            GeoPoint gp = ApplicationController.instance.getServiceRegistry().locationProvider.getCurrentPoint();

            Intent intent = new Intent(getActivity(), CultureHistoryDetailsActivity.class);

            Bundle b = new Bundle();

            b.putLong("schemaId", item.schemaId);

            if (gp != null) {
                b.putDouble("latitude", gp.coordinate.y);
                b.putDouble("longitude", gp.coordinate.x);
            }

            intent.putExtras(b);

            AppUtil.openFragmentInPanel(getActivity(), CultureDetailFragment.class, intent, 0, false);
        }

        selectedIndex = items.indexOf(item);
    }
}
