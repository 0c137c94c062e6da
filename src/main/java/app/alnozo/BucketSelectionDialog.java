/*
 * Shows the results of a map click in a RecyclerView and expands a cluster node found among them.
 * onCreateView scans items for a ClusterNode and shows the button panel only when one is found. It
 * then replaces that node either with its Pois directly or with ItemGroup rows titled from
 * codelists or the form name. A lone group goes straight to handleGroup, which either refills the
 * list or updates a single Poi and dismisses. items must be filled before the view is created, and
 * onResume and onPause lock and then restore the screen orientation.
 */
package app.alnozo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.CultureHistoryStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.OwnerDialogCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.cluster.ClusterNode;
import app.dialog.BaseDialogFragment;
import featureinfo.FeatureInfoLoader;
import app.list.BucketResultListener;
import app.list.ItemGroup;
import app.list.MapClickResultAdapter;
import app.map.GeoPoint;
import app.markers.Poi;

import compat.reflect.DisplayRotationCompat;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public class BucketSelectionDialog extends BaseDialogFragment implements BucketResultListener {
    /**
     * Results shown by the adapter; after onCreateView, adapter.items is this same Vector, and
     * both onCreateView and handleGroup change it in place.
     */
    public final Vector items = new Vector<>();
    /**
     * Last ClusterNode found in items during onCreateView; null means none, and then the button
     * panel is hidden.
     */
    public ClusterNode selectedResult = null;
    /**
     * Requested orientation saved in onResume, so that onPause can put it back.
     */
    public int savedOrientation;
    public final FeatureInfoLoader selection = new FeatureInfoLoader();

    public GeoPoint searchHelper;

    @Override
    public final void onPause() {
        super.onPause();
        getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The current request is saved before fixing the orientation to the current screen
        // orientation, so that onPause can restore it.
        savedOrientation = getActivity().getRequestedOrientation();
        int orientation = DisplayRotationCompat.getScreenOrientation(getActivity());
        getActivity().setRequestedOrientation(orientation);
    }

    public LinearLayout buttonPanel;
    public MapClickResultAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        getActivity().getResources().getStringArray(R.array.poi_category);
        getActivity().getResources().getStringArray(R.array.poi_category_names);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bucket_selection, container);

        Button zoomButton = (Button) v.findViewById(R.id.zoomInOnBucket);
        zoomButton.setOnClickListener(new OverlayClickListener(this, null));
        Button expandButton = (Button) v.findViewById(R.id.expandBucket);
        expandButton.setOnClickListener(new OverlayClickListener(this));
        buttonPanel = (LinearLayout) v.findViewById(R.id.buttonPanel);

        recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getActivity().getString(R.string.selectedTrackCategoryName);
        getActivity();
        OwnerDialogCallback callbacks = new OwnerDialogCallback(this);
        adapter = new MapClickResultAdapter(callbacks, this);
        recyclerView.setAdapter(adapter);

        getDialog().setTitle(R.string.map_click_result_title);
        selectedResult = null;
        Vector<Object> itemlist = items;
        // No break, so with several ClusterNodes only the last is expanded and the earlier ones
        // stay in the list as they are.
        for (Object o : itemlist) {
            if (o instanceof ClusterNode) {
                selectedResult = (ClusterNode) o;
            }
        }
        if (selectedResult == null) {
            buttonPanel.setVisibility(View.GONE);
        } else {
            buttonPanel.setVisibility(View.VISIBLE);
        }

        // Expand the selected node into its items
        if (selectedResult != null) {
            boolean ok = false;
            // The count is taken before removal; the test below adds it to the remaining size
            // minus one, e.g. 2 other items and a node of 4 give 5 < 6 and are shown inline, while
            // 3 others and 4 give 6 and are grouped.
            int count = selectedResult.countItems();
            // The node itself is not shown; its Pois or group rows take its place.
            itemlist.remove(selectedResult);
            ArrayList<Poi> expanded = new ArrayList<Poi>();
            selectedResult.collectItems(expanded);
            if (itemlist.size() + count - 1 < 6) {
                for (Poi item : expanded) {
                    String eier = item.description;

                    // A single Poi with this description is enough to send even a small expansion
                    // down the grouping path.
                    if (eier.equals("culture_history_form")) {
                        ok = true;
                    }
                }
                if (!ok) {
                    itemlist.addAll(expanded);
                    adapter.items = itemlist;
                    adapter.notifyDataSetChanged();
                    return v;
                }

            }

            //Group this for easier handling.
            Hashtable<String, ItemGroup> groups = new Hashtable<String, ItemGroup>();
            ArrayList<CodelistEntry> globalCategories = ApplicationController.instance.getServiceRegistry().codelistRepository.getEntries("category_poi");
            for (Poi item : expanded) {
                Form form = ApplicationController.instance.getServiceRegistry().formRepository.getFormFromTableName(item.description);
                String groupname = null;
                // Title lookup order: the form's drawing-code codelist by item.order, then the
                // global "category_poi" entries, then the form name.
                Codelist drawingCodes = form.getDrawingCodeCodelist();
                if (drawingCodes != null) {
                    groupname = drawingCodes.getTitleFromCode(item.order);
                }
                if (groupname == null) {
                    for (CodelistEntry category : globalCategories) {
                        // The loop does not stop at a match, so with duplicate codes the last
                        // matching entry's title wins.
                        if (category.getCode() == item.order) {
                            groupname = category.getTitle();
                        }
                    }
                }
                if (groupname == null) {
                    groupname = form.getName();
                }
                ItemGroup group = groups.get(groupname);
                if (group == null) {
                    group = new ItemGroup();
                    group.items = new Vector();
                    group.title = groupname;
                    // The table name is kept as subtitle because handleGroup compares it to pick
                    // how to load the group's items.
                    group.subtitle = form.getTableName();
                    groups.put(groupname, group);
                    itemlist.add(group);
                }
                group.items.add(item);
            }
            // With only one group there is nothing to choose, so it is handled at once, which may
            // replace the list or dismiss the dialog.
            if (groups.size() == 1) {
                ItemGroup group = groups.elements().nextElement();
                handleGroup(group);
            }
        }
        // handleGroup works on the same Vector, so any list it rebuilt is what the adapter shows
        // here.
        adapter.items = itemlist;
        adapter.notifyDataSetChanged();
        return v;
    }

    /**
     * With more than one item, the list content is replaced by the group's items. With exactly one
     * item, that Poi is shown and dismiss follows. An empty group changes nothing.
     */
    public final void handleGroup(ItemGroup group) {
        int size = group.items.size();
        if (size > 1) {
            // Clears the same Vector onCreateView uses, so the group rows and other results are
            // dropped.
            items.clear();
            if (group.subtitle.equals("culture_history_form")) {
                // The order of the first Poi is used for the whole group, together with the ids of
                // all of its Pois.
                int order = ((Poi) group.items.get(0)).order;
                ArrayList<Long> ids = new ArrayList<Long>(group.items.size());
                for (Object item : group.items) {
                    ids.add(Long.valueOf(((Poi) item).id));
                }
                // Casts the host to MapActivity and passes the map centre; the returned entries
                // replace the group's Pois.
                items.addAll(CultureHistoryStore.c(order, ((MapActivity) getActivity()).mapView.getMapCenterLatLon(), ids));
            } else {
                items.addAll(group.items);
            }
            adapter.items = items;
            adapter.notifyDataSetChanged();
        } else if (group.items.size() == 1) {
            // A single Poi is handed to the POI handler, and the dialog closes without showing a
            // list.
            Poi poi = (Poi) group.items.get(0);
            ApplicationController.instance.getServiceRegistry().poiHandler.updatePoi(poi);
            dismiss();
        }
    }

}
