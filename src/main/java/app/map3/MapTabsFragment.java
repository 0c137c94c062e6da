/*
 * Hosts a ViewPager of tabs with a sliding tab strip and a toolbar whose navigation icon goes
 * back. It opens on the tab from the "Tab" argument, else the last tab stored under
 * "map_tab_item", and stores each newly selected tab index there. While resumed it listens to
 * selection changes in the service registry, and any layer being added, removed or changed makes
 * the pager adapter refresh its pages.
 */
package app.map3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import no.soldetec.ApplicationController;

import app.map.LayerListener;
import app.map.MapLayer;
import app.map2.ClickAction;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import bratevel.GarvetorTabsAdapter;
import no.soldetec.norgeskart.R;

public class MapTabsFragment extends Fragment implements LayerListener, OnPageChangeListener {

    /**
     * Used when neither the arguments nor the preferences name a tab.
     */
    public static final int DEFAULT_TAB = 0;

    public ViewPager pager;
    public GarvetorTabsAdapter pagerAdapter;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        pager = (ViewPager) view.findViewById(no.soldetec.norgeskart.R.id.viewpager);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new GarvetorTabsAdapter(this, this.getChildFragmentManager(), 1);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);


        PagerSlidingTabStrip slidingTabs = (PagerSlidingTabStrip) view.findViewById(no.soldetec.norgeskart.R.id.sliding_tabs);
        // The strip reads its tabs from the pager's adapter, so this must follow setAdapter.
        slidingTabs.setViewPager(pager);

        Toolbar toolbar = (Toolbar) view.findViewById(no.soldetec.norgeskart.R.id.toolbarActionbar);
        toolbar.setTitle(no.soldetec.norgeskart.R.string.menu_title_map);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

        toolbar.setNavigationOnClickListener(new ClickAction(this, 26));

        // Default selection
        int lastTab = ApplicationController.instance.preferences.getInt("map_tab_item", DEFAULT_TAB);
        // Precedence is the "Tab" argument, then the stored tab, then DEFAULT_TAB; with no
        // arguments and nothing stored the pager opens on tab 0.
        int requestedTab = getArguments() != null ? getArguments().getInt("Tab", lastTab) : lastTab;
        pager.setCurrentItem(requestedTab);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(no.soldetec.norgeskart.R.layout.tabs_viewpager, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Registered after super.onResume and removed before super.onPause, so tab refreshes happen only
        // between those two calls.
        ApplicationController.instance.getServiceRegistry().selection.listeners.add(this);
    }

    @Override
    public final void onPause() {
        ApplicationController.instance.getServiceRegistry().selection.listeners.remove(this);
        super.onPause();
    }

    /**
     * Every selection event makes the adapter recompute its pages.
     */
    @Override
    public final void onLayerAdded(MapLayer addedModel) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onLayerRemoved(MapLayer removedModel) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onLayersChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageSelected(int i) {
        // commit writes synchronously, so the index is saved before this returns and onViewCreated
        // reads it back next time.
        ApplicationController.instance.preferences.edit().putInt("map_tab_item", i).commit();
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
