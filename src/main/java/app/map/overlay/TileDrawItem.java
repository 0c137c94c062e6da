package app.map.overlay;

import android.graphics.Paint;
import android.graphics.Rect;

/** Small wrapper class for the drawable boxes that are
 * indicating a tile is available offline.
 * 
 */
public final class TileDrawItem {
	/** Drawn bounds of the tile. */
	public Rect bounds;
	/** Paint style for the tile. */
	public Paint paint;
}
