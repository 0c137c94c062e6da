/*
 * Wraps a TileDownloadService so that whoever holds this binder can reach the service instance
 * directly.
 */
package app.tasks;

import android.os.Binder;

import no.soldetec.tasks.tiles.TileDownloadService;

public final class TileDownloadBinder extends Binder {

	public final TileDownloadService service;

	public TileDownloadBinder(TileDownloadService tileDownloadService) {
		service = tileDownloadService;
	}
}
