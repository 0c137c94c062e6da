package no.soldetec.norgeskart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import app.list.MapLayerViewHolder;
import app.map.MapLayer;
import app.map3.CacheSettingsFragment;
import app.map3.MapInfoFragment;
import app.storage2.TileDao;
import java.io.File;
import no.soldetec.ApplicationController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The base map list shows each map's stored tiles and deletes them (one map's, or all, or from the map's info); it stays open through a zoom change. */
@RunWith(RobolectricTestRunner.class)
public class MapListTest {

  @After
  public void settleTiles() throws InterruptedException {
    TileWork.settle();
  }

  @Test
  public void theListShowsAMapsStoredTilesAndDeletesThem() throws Exception {
    File tile = storeTile("sjokart", "1202");

    MapActivity map = DrawerTest.tap("Map");
    CacheSettingsFragment list = baseMaps(map);
    MapLayerViewHolder row = row(list, "sjokart");
    assertEquals("Storage used 1.50", row.subtitleText.getText().toString());
    assertEquals("1.50 MB", list.totalSizeView.getText().toString());

    // A zoom change while the list is open reaches its listeners.
    map.mapView.setZoomLevel(8);
    idle();

    // Delete, confirmed: the tile's row and file are gone and the list shows nothing stored.
    row.infoButton.performClick();
    confirm(tile);
    assertEquals(0, tiles().getMapFileSize(layer("sjokart")));
    assertEquals("Storage used 0.00", row(list, "sjokart").subtitleText.getText().toString());
  }

  @Test
  public void deleteAllEmptiesEveryMap() throws Exception {
    File sea = storeTile("sjokart", "1202");
    File topo = storeTile("topo", "1203");

    CacheSettingsFragment list = baseMaps(DrawerTest.tap("Map"));
    row(list, "topo");
    assertEquals("3.00 MB", list.totalSizeView.getText().toString());
    assertTrue(list.clearButton.isEnabled());

    list.clearButton.performClick();
    confirm(sea);
    assertFalse(topo.exists());
    assertEquals(0, tiles().getMapFileSize(layer("topo")));
    assertEquals("Storage used 0.00", row(list, "topo").subtitleText.getText().toString());
    assertEquals("0.00 MB", list.totalSizeView.getText().toString());
  }

  @Test
  public void aMapsInfoEmptiesItsCache() throws Exception {
    File tile = storeTile("sjokart", "1202");
    MapActivity map = DrawerTest.tap("Map");

    // The card's footer opens the map's information in the side panel, with what its tiles take.
    row(baseMaps(map), "sjokart").footer.performClick();
    idle();
    MapInfoFragment info = (MapInfoFragment) map.getSupportFragmentManager().findFragmentById(R.id.rightPanelContent);
    assertEquals("sjokart", info.map.key);
    assertEquals("1.50 MB", info.memoryUsageText.getText().toString());

    // "Empty cache", confirmed: the tile goes and the figure follows.
    info.getView().findViewById(R.id.emptyCacheButton).performClick();
    confirm(tile);
    assertEquals(0, tiles().getMapFileSize(layer("sjokart")));
    assertEquals("0.00 MB", info.memoryUsageText.getText().toString());
  }

  /** A downloaded tile of the map: its row in the tiles table (1.5 MB) and its file. */
  private static File storeTile(String key, String quadkey) throws Exception {
    tiles().database.execSQL("INSERT INTO tiles (mapname, quadkey, filesize, timestamp) VALUES (?,?,?,?)",
        new Object[] {key, quadkey, 1572864L, 0L});
    File tile = new File(layer(key).cacheDirectory + "4/02/" + quadkey);
    tile.getParentFile().mkdirs();
    assertTrue(tile.createNewFile());
    return tile;
  }

  /** Says Delete to the warning, and waits until the file is deleted. */
  private static void confirm(File tile) throws InterruptedException {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    for (int i = 0; i < 100 && tile.exists(); i++) {
      Thread.sleep(20);
    }
    idle();
    assertFalse(tile.exists());
  }

  private static TileDao tiles() {
    return (TileDao) ApplicationController.instance.getServiceRegistry().getService("tiles");
  }

  private static MapLayer layer(String key) {
    for (Object layer : ApplicationController.instance.getServiceRegistry().getMapLayers()) {
      if (key.equals(((MapLayer) layer).key)) {
        return (MapLayer) layer;
      }
    }
    return null;
  }

  private static CacheSettingsFragment baseMaps(MapActivity map) {
    return (CacheSettingsFragment) map.getSupportFragmentManager().findFragmentByTag("MapTabsFragment")
        .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
  }

  /** The card of the map, once the list's size scan has finished. */
  private static MapLayerViewHolder row(CacheSettingsFragment fragment, String key) throws InterruptedException {
    for (int i = 0; i < 100 && fragment.sizeTask != null; i++) {
      Thread.sleep(20);
      idle();
    }
    return MapChoiceTest.row(fragment.listView, key);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
