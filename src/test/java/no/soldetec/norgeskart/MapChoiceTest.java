package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.list.MapLayerViewHolder;
import app.mapbuttons.DisplayMapButton;
import app.list.MapListAdapter;
import app.list.SizeInfoItem;
import app.map.LayerManager;
import app.map.MapLayer;
import no.soldetec.ApplicationController;
import no.soldetec.ui.views.map.BottomSheetMapView;
import no.soldetec.ui.views.map.MapSelectorBottomSheet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Map item and the layers button offer the base maps and the overlays; most overlays need a paid plan. */
@RunWith(RobolectricTestRunner.class)
public class MapChoiceTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void choosingABaseMapChangesTheMapAndOverlaysNeedAPlan() {
    MapActivity map = DrawerTest.tap("Map");
    ViewPager tabs = map.findViewById(R.id.viewpager);
    assertEquals(View.VISIBLE, map.findViewById(R.id.rightPanel).getVisibility());

    // Base map tab: the sea chart becomes what the map draws, and is kept for the next start.
    tap(tabs, 0, "sjokart");
    idle();
    assertEquals("sjokart", map.baseMapOverlay.currentLayer.key);
    assertEquals("sjokart", ApplicationController.instance.preferences.getString("selectedMap", null));

    // Map layers tab: the property boundaries overlay is free; it is drawn over the base map and kept.
    tabs.setCurrentItem(1);
    idle();
    tap(tabs, 1, "matrikkel");
    idle();
    assertTrue(LayerManager.getCurrent().activeLayers.contains(layer("matrikkel")));
    assertEquals("matrikkel", ApplicationController.instance.preferences.getString("selectedMapLayer", null));
    // Several overlays at once need Pro3: without it the grid replaces the property boundaries.
    tap(tabs, 1, "grid");
    idle();
    assertEquals("[grid]", keys(LayerManager.getCurrent().activeLayers));
    // The avalanche overlay needs a Pro plan, which the store (unpaid) does not report. (Not idled
    // after: the refusal closes the panel, and detaching its lists needs androidx.core:core-ktx,
    // which the build does not put on the class path yet.)
    tap(tabs, 1, "avalanche");
    assertEquals(map.getString(R.string.pro_subscription_required), ShadowToast.getTextOfLatestToast());
    assertFalse(LayerManager.getCurrent().activeLayers.contains(layer("avalanche")));
  }

  @Test
  public void theLayersButtonOpensTheMapSelector() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
    idle();
    View layersButton = find(map.getWindow().getDecorView(), DisplayMapButton.class);
    assertTrue(layersButton.isShown());
    layersButton.performClick();
    idle();
    MapSelectorBottomSheet sheet = map.findViewById(R.id.mapSelectorBottomSheet);
    assertTrue(sheet.isShown());

    tap(sheet, tile(sheet.backgroundMapViews, "sjokart"));
    assertEquals("sjokart", map.baseMapOverlay.currentLayer.key);
    // The overlays' tab: a free overlay is added; a paid one carries the Pro badge and is refused.
    sheet.findViewById(R.id.mapLayersButton).performClick();
    idle();
    tap(sheet, tile(sheet.mapLayerViews, "matrikkel"));
    assertTrue(LayerManager.getCurrent().activeLayers.contains(layer("matrikkel")));
    tap(sheet, tile(sheet.mapLayerViews, "grid"));
    assertEquals("[grid]", keys(LayerManager.getCurrent().activeLayers)); // one at a time without Pro3
    BottomSheetMapView avalanche = tile(sheet.mapLayerViews, "avalanche");
    assertEquals(View.VISIBLE, avalanche.proBadge.getVisibility());
    tap(sheet, avalanche);
    assertEquals("Pro is required", ShadowToast.getTextOfLatestToast());
    assertFalse(LayerManager.getCurrent().activeLayers.contains(layer("avalanche")));
  }

  /** Scrolls the sheet to the tile and taps its picture (the sheet then shows its tiles anew). */
  private static void tap(MapSelectorBottomSheet sheet, BottomSheetMapView tile) {
    NestedScrollView scroll = sheet.findViewById(R.id.scrollView);
    Rect picture = new Rect();
    tile.mapImage.getDrawingRect(picture);
    scroll.offsetDescendantRectToMyCoords(tile.mapImage, picture);
    scroll.scrollTo(0, picture.top);
    idle();
    assertTrue(tile.mapImage.getGlobalVisibleRect(new Rect()));
    tile.mapImage.performClick();
    idle();
  }

  /** The last tile shown for the map (the sheet refills its grids each time it is shown). */
  private static BottomSheetMapView tile(java.util.List<BottomSheetMapView> tiles, String key) {
    BottomSheetMapView found = null;
    for (BottomSheetMapView tile : tiles) {
      found = tile.mapInfo.key.equals(key) ? tile : found;
    }
    return found;
  }

  private static View find(View v, Class<?> type) {
    if (type.isInstance(v)) {
      return v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = find(((ViewGroup) v).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static String keys(Iterable<MapLayer> layers) {
    java.util.List<String> keys = new java.util.ArrayList<>();
    for (MapLayer layer : layers) {
      keys.add(layer.key);
    }
    return keys.toString();
  }

  private static MapLayer layer(String key) {
    for (Object l : ApplicationController.instance.getServiceRegistry().trackLayers.values()) {
      if (((MapLayer) l).key.equals(key)) {
        return (MapLayer) l;
      }
    }
    return null;
  }

  /** Taps the card of the map with the key in the list of the pager's page. */
  static void tap(ViewPager tabs, int page, String key) {
    androidx.fragment.app.Fragment tabsFragment = ((MapActivity) tabs.getContext()).getSupportFragmentManager().findFragmentByTag("MapTabsFragment");
    RecyclerView list = tabsFragment.getChildFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(R.id.mapList);
    MapLayerViewHolder row = row(list, key);
    // The card a person taps holds the map's name.
    assertTrue(row.titleText.getParent() != null && isInside(row.titleText, row.card) && row.card.getHeight() > 0);
    row.card.performClick();
  }

  /** The row of the map with the key in a map list, scrolled into view. */
  static MapLayerViewHolder row(RecyclerView list, String key) {
    MapListAdapter adapter = (MapListAdapter) list.getAdapter();
    for (int i = 0; i < adapter.items.size(); i++) {
      Object item = adapter.items.get(i);
      if (item instanceof SizeInfoItem && ((SizeInfoItem) item).cache.key.equals(key)) {
        list.scrollToPosition(i);
        idle();
        return (MapLayerViewHolder) list.findViewHolderForAdapterPosition(i);
      }
    }
    throw new AssertionError("no row " + key);
  }

  private static boolean isInside(View view, View container) {
    for (Object parent = view.getParent(); parent != null; parent = ((android.view.ViewParent) parent).getParent()) {
      if (parent == container) {
        return true;
      }
    }
    return false;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
