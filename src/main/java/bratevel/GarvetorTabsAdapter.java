/*
 * Feeds a ViewPager three pages from one of two tab sets chosen at construction. In set 0 the
 * pages are fragments the host already holds, and getItemPosition always reports them unchanged.
 * In the map set, getItem builds new fragments each time it is asked, and the legend page is
 * reported as POSITION_NONE so that notifyDataSetChanged rebuilds it from the layers shown at that
 * moment.
 */
package bratevel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

import app.map.LayerManager;
import app.map.MapLayer;
import app.map3.CacheSettingsFragment;

import app.map3.LegendFragment;
import app.map3.MapLayerListFragment;
import app.map3.MapTabsFragment;
import no.soldetec.norgeskart.R;

/**
 * Supplies titles for two tab sets of three pages each. With tabSet 0 the host must be a
 * GarveTorTabFragment; with any other value it must be a MapTabsFragment, or the casts in
 * getPageTitle fail.
 */
public final class GarvetorTabsAdapter extends FragmentPagerAdapter {
    /**
     * Read through casts in getItem and getPageTitle, so its type must match tabSet.
     */
    public final Fragment hostFragment;
    public final int tabSet;

    public GarvetorTabsAdapter(Fragment aHostFragment, FragmentManager fm, int aTabSet) {
        super(fm);
        tabSet = aTabSet;
        hostFragment = aHostFragment;
    }

    @Override
    public int getCount() {
        // Both sets have exactly three pages; getItem and getPageTitle map positions 0 to 2.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (tabSet) {
        case 0: {
            // The GarveTor tabs keep their pages: destinations, visited, competitions.
            GarveTorTabFragment host = (GarveTorTabFragment) hostFragment;
            // Position 2 and any position beyond it return the login controller page.
            switch (position) {
            case 0:
                return host.tabStateHelper;
            case 1:
                return host.pageController;
            default:
                return host.loginController;
            }
        }
        default:
            // The map tabs: the base maps, the map layers, then the legends of the shown layers.
            if (position == 0) {
                return new CacheSettingsFragment();
            }
            if (position == 2) {
                ArrayList<String> titles = new ArrayList<String>();
                ArrayList<String> paths = new ArrayList<String>();
                // The active layers are copied so that appending the selected layer does not
                // change the LayerManager's list; the selected layer comes last. Layers that are
                // null or have no token are skipped, so titles and paths stay the same length and
                // index-aligned.
                ArrayList<MapLayer> shown = new ArrayList<MapLayer>(LayerManager.getCurrent().activeLayers);
                shown.add(LayerManager.getCurrent().selectedLayer);
                for (MapLayer layer : shown) {
                    if (layer != null && layer.token != null) {
                        titles.add(layer.copyright);
                        paths.add(layer.token);
                    }
                }
                return LegendFragment.newInstance(titles, paths);
            }
            // Position 1, and any position other than 0 or 2, gets the layer list.
            return new MapLayerListFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        switch (tabSet) {
        case 0:
            return POSITION_UNCHANGED;
        default:
            if (object instanceof LegendFragment) {
                return POSITION_NONE; // Force redraw of the legend
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        switch (tabSet) {
        case 0:
            // Titles are upper-cased with the device locale; a position outside 0 to 2 gets a null
            // title.
            Locale l = Locale.getDefault();
            switch (position) {
            case 0:
                return ((GarveTorTabFragment) hostFragment).getString(R.string.trip_destinations).toUpperCase(l);
            case 1:
                return ((GarveTorTabFragment) hostFragment).getString(R.string.visited).toUpperCase(l);
            case 2:
                return ((GarveTorTabFragment) hostFragment).getString(R.string.competitions).toUpperCase(l);
            }

            return null;
        default:
            l = Locale.getDefault();
            switch (position) {
            case 0:
                return ((MapTabsFragment) hostFragment).getString(R.string.base_map_chooser_title).toUpperCase(l);
            case 1:
                return ((MapTabsFragment) hostFragment).getString(R.string.map_layers_chooser_title).toUpperCase(l);
            case 2:
                return ((MapTabsFragment) hostFragment).getString(R.string.legendsTitle).toUpperCase(l);
            }

            return null;
        }
    }
}
