package app.map.overlay;

import android.database.Cursor;
import android.graphics.Rect;
import android.util.Log;

import app.map.MapLayer;
import app.storage2.TextHolder;
import app.storage2.TileDao;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * This task collect the quadkeys of tiles that are stored on
 * offline. Using these quadkeys it creates small drawable
 * boxes that indicate a tile is available offline for zooms
 * above the zoom level for this tile.
 * 
 */
public final class TileChildrenTask implements Runnable {
	/** Tile that receives the created children. */
	public final QuadKeyTile owner;
	/** Quadkey of the tile. */
	public final String quadKey;
	/** Layer tile. */
	public final QuadKeyTile tile;
	/** Quadkey length. */
	public final int quadKeyLength;

	public TileChildrenTask(QuadKeyTile tile, QuadKeyTile owner, String quadKey) {
		this.tile = tile;
		this.owner = owner;
		this.quadKey = quadKey;
		this.quadKeyLength = quadKey.length();
	}

	/**
	 * For each zoom from quadkey length + 1 up to maxZoom, this collects stored descendant
	 * quadkeys and turns them into boxes inside this 256-pixel tile. Every level gets a list,
	 * which is empty when the query fails or finds nothing. Without a layer the map stays empty.
	 */
	public final void createChildren2() {
		Hashtable<Integer, ArrayList<TileDrawItem>> children = new Hashtable<Integer, ArrayList<TileDrawItem>>();
		MapLayer layer = tile.overlay.activity.layerSelection.layer;
		if (layer != null) {
			// Loop through zooms and load quadkeys
			for (int z = quadKeyLength + 1; z <= tile.overlay.maxZoom; z++) {
				int zLength = z - quadKeyLength;
				// Box side per level: a quadkey of length 10 at z 12 gives 256 / 4 = 64 pixels.
				int size = 256 / (int) Math.pow(2, zLength);

				// Collect identified keys for a zoom level
				ArrayList<TextHolder> keys = null;
				TileDao database = tile.overlay.tileDatabase;
				Cursor result = null;
				try {
					String query = "SELECT quadkey FROM tiles WHERE mapname=?";
					// A prefix match on the parent quadkey plus an exact length of z selects only
					// the descendants at that level.
					query += " AND SUBSTR(quadkey,1," + quadKey.length() + ")=?";
					query += " AND LENGTH(quadkey)=" + z;

					result = database.database.rawQuery(query, new String[] { String.valueOf(layer.key), quadKey });
					if (result != null && result.getCount() > 0) {
            TextHolder th;
            keys = new ArrayList<TextHolder>(result.getCount());
						result.moveToFirst();
						for (int i = 0; i < result.getCount(); i++) {
							th = new TextHolder();
							th.value = result.getString(0);
							keys.add(th);
							result.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (result != null) {
						result.close();
					}
				}

				// Create draw items
				ArrayList<TileDrawItem> items = new ArrayList<TileDrawItem>();
				if (keys != null) {
          for (TextHolder holder : keys) {
            TileDrawItem item = new TileDrawItem();
            item.paint = tile.overlay.tilePaint;
            item.bounds = new Rect();
            int length = holder.value.length() - quadKey.length();
            // Walks the child digits from the last one, doubling the offset at each step. For
            // parent "12" and key "1231" at size 64, '1' adds 64 to left and '3' adds 128 to both
            // left and top, giving left 192 and top 128.
            for (int i = 0; i < length; i++) {
              char c = holder.value.charAt(holder.value.length() - 1 - i);
              int m = (int) Math.pow(2, i);
              int pix = size * m;
              if (c == '0') {
                // left top
              } else if (c == '1') {
                // right top
                item.bounds.left += pix;
              } else if (c == '2') {
                // left bottom
                item.bounds.top += pix;
              } else {
                // right bottom
                item.bounds.left += pix;
                item.bounds.top += pix;
              }
            }
            item.bounds.right = item.bounds.left + size;
            item.bounds.bottom = item.bounds.top + size;
            // Items are kept only while the overlay has a paint.
            if (item.paint != null) {
              items.add(item);
            }
          }
				}
				children.put(z, items);
			}
		}
		// Save the drawItems in parent tile instance.
		owner.childTiles = children;
	}

	@Override
	public final void run() {
		// Exceptions are logged here so none escapes into the executor.
		try {
			createChildren2();
		} catch (Exception e) {
			Log.e("MapOverlay", "Exception during createChildren()", e);
		}
	}
}
