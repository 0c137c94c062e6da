/*
 * Schedules and assembles map tiles for map layers. New requests are deduplicated by layer key
 * plus tile key in pendingRequests and placed on a disk queue; enqueueRequest later moves work
 * onto one of three bounded LIFO queues, chosen by the layer's credential and read-only flags.
 * loadTile is a static fallback that finds the nearest recorded ancestor tile and crops and scales
 * the right quadrant out of it. The constructor fills the shared tileRects table with those
 * quadrant rectangles.
 */
package app.tiles;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.map.MapLayer;
import app.storage2.TileDao;
import tasks.InvalidateTask;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;

public final class TileLoader
{
	public static        TileLoader                     instance       = null;
	public               TileDao                        tileDatabase;
	public               ThreadPoolExecutor             loadExecutor;
	public               ThreadPoolExecutor             cacheExecutor;
	public               ThreadPoolExecutor             networkExecutor;
	/**
	 * Keyed by quad.key + tile.key; addRequest, removeRequest, resetLoadFlag and clearQueues all
	 * use that same concatenation.
	 */
	public final         HashMap<String,TileRequest>    pendingRequests     = new HashMap<>();
	public final         ArrayBlockingQueue<InternetTileLoader>     loaderThreads  = new ArrayBlockingQueue<>(20);
	/**
	 * Each queue holds at most 500 tasks; enqueueRequest evicts from the tail when one is full.
	 */
	public final         LinkedBlockingDeque<Runnable>  diskQueue          = new LinkedBlockingDeque<>(500);
	public final         LinkedBlockingDeque<Runnable>  primaryQueue       = new LinkedBlockingDeque<>(500);
	public final         LinkedBlockingDeque<Runnable>  secondaryQueue     = new LinkedBlockingDeque<>(500);
	public final         LinkedBlockingDeque<Runnable>  tertiaryQueue      = new LinkedBlockingDeque<>(500);
	/**
	 * Work queue of the ten-thread pool started in the constructor, so tasks put here by
	 * enqueueLoad run without a separate submit call.
	 */
	public final         LinkedBlockingDeque<Runnable>  pendingLoadQueue   = new LinkedBlockingDeque<>(10);
	public   MapActivity               activity        = null;
	public   final AtomicInteger pendingCount = new AtomicInteger();
	public   TextView statusView = null;
	public   String                    currentMapName  = "";
	public   String                    currentTileText = "";
	public   boolean                   paused          = false;
	public static final  BitmapFactory.Options          decodeOptions      = new BitmapFactory.Options();
	/**
	 * Maps a quadkey suffix of up to four digits to the area of a 256-pixel ancestor tile that
	 * covers it; filled once by buildRects("").
	 */
	public static final  Hashtable<String, Rect>         tileRects = new Hashtable<>();
	public final         Date                           expiryDate;

	public TileLoader()
	{
		new android.os.Handler(Looper.getMainLooper());
		// Shared static options: every decode in loadTile produces ARGB_8888 bitmaps.
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The tiles table the loaded tiles are recorded in (see TileLoadRunnable and loadTile).
		tileDatabase = (TileDao) ApplicationController.instance.getServiceRegistry().getProvider("tiles");

		// Fills all 20 slots of loaderThreads; a twenty-first add would throw, because the queue
		// is bounded at 20.
		loaderThreads.add(new InternetTileLoader("Loader 1"));
		loaderThreads.add(new InternetTileLoader("Loader 2"));
		loaderThreads.add(new InternetTileLoader("Loader 3"));
		loaderThreads.add(new InternetTileLoader("Loader 4"));
		loaderThreads.add(new InternetTileLoader("Loader 5"));
		loaderThreads.add(new InternetTileLoader("Loader 6"));
		loaderThreads.add(new InternetTileLoader("Loader 7"));
		loaderThreads.add(new InternetTileLoader("Loader 8"));
		loaderThreads.add(new InternetTileLoader("Loader 9"));
		loaderThreads.add(new InternetTileLoader("Loader 10"));
		loaderThreads.add(new InternetTileLoader("Loader 11"));
		loaderThreads.add(new InternetTileLoader("Loader 12"));
		loaderThreads.add(new InternetTileLoader("Loader 13"));
		loaderThreads.add(new InternetTileLoader("Loader 14"));
		loaderThreads.add(new InternetTileLoader("Loader 15"));
		loaderThreads.add(new InternetTileLoader("Loader 16"));
		loaderThreads.add(new InternetTileLoader("Loader 17"));
		loaderThreads.add(new InternetTileLoader("Loader 18"));
		loaderThreads.add(new InternetTileLoader("Loader 19"));
		loaderThreads.add(new InternetTileLoader("Loader 20"));

		// Core and maximum size are both 10 and every core thread is prestarted, so the workers
		// take tasks straight from pendingLoadQueue.
		ThreadPoolExecutor initializer =  new ThreadPoolExecutor(10, 10, 0L, TimeUnit.SECONDS,
			pendingLoadQueue);
		initializer .prestartAllCoreThreads();


		// Set expiry date
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2020);
		if (ApplicationController.instance.getResources().getString(R.string.app_name).contains("Feltregistrering"))
		{
			cal.set(Calendar.MONTH, Calendar.JULY);
			cal.set(Calendar.DAY_OF_MONTH, 6);
			cal.set(Calendar.HOUR_OF_DAY, 16);
		}else{
			cal.set(Calendar.MONTH, Calendar.MARCH);
			cal.set(Calendar.DAY_OF_MONTH, 7);
			cal.set(Calendar.HOUR_OF_DAY, 8);
		}
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		expiryDate = cal.getTime();
		buildRects("");
	}

	/**
	 * Recursively builds every quadkey of length 0 to 4, which gives 1+4+16+64+256 = 341 entries.
	 * For each key, the digits taken from last to first add offsets of 256/2^len, then
	 * 256/2^(len-1), and so on, so the first digit moves by half a tile. For example, "12" gives
	 * rectSize 64: '2' adds top 64 and '1' adds left 128, producing (128,64,192,128). Digit '0'
	 * adds nothing.
	 */
	public static void buildRects(String key)
	{
		if(key.length() > 4)
		{
			return;
		}
		Rect   rect = new Rect();
		rect.left = rect.top = 0;
		int tileSize = 256,size;
		int rectSize = tileSize / (int) Math.pow(2, key.length());
		for(int i = 0, l = key.length(); i < l; i++)
		{
			int q = (int) key.charAt(key.length() - 1 - i);
			int f=(int)Math.pow(2, key.length()-i);
			size = tileSize/f;
			switch (q)
			{
				case '1': // Hoyre oppe
				{
					rect.left += size;
					break;
				}
				case '2': // nede venstre
				{
					rect.top += size;
					break;
				}
				case '3': // nede hoyre
				{
					rect.left += size;
					rect.top += size;
					break;
				}
			}

		}
		rect.right = rect.left + rectSize;
		rect.bottom = rect.top + rectSize;
		tileRects.put(key, rect);

		buildRects(key.concat("0"));
		buildRects(key.concat("1"));
		buildRects(key.concat("2"));
		buildRects(key.concat("3"));
	}

	/**
	 * The first call builds the loader, which starts threads and fills tileRects, so later callers
	 * share that state.
	 */
	public static TileLoader getInstance()
	{
		if (instance == null)
		{
			instance = new TileLoader();
		}
		return instance;
	}

	/**
	 * Strips level trailing digits to get an ancestor key and checks the tiles table for that
	 * layer. If a row exists, it takes the bitmap from the memory cache or the cache file, then
	 * draws the quadrant named by the stripped suffix into a new 256x256 bitmap. If no row exists,
	 * it retries one level further up, to at most four levels, which is the largest suffix in
	 * tileRects. For example, key "120312" at level 2 gives ancestor "1203" and the crop rect for
	 * "12".
	 */
	public static Bitmap loadTile(MapLayer mapLayer, String key, int level)
	{
		String baseKey =key.substring(0, key.length() - level);

		TileDao database = (TileDao) ApplicationController.instance.getServiceRegistry().getStorage("tiles");
		Cursor  cursor   = null;
		boolean found    = false;
		try
		{
			cursor =database.database.rawQuery("SELECT 1 FROM tiles WHERE mapname=? AND quadkey=? LIMIT 1", new String[]{mapLayer.key, baseKey});
			// Any query failure leaves found false, so the method falls through to the next level
			// instead of failing.
			found = cursor != null && cursor.getCount() > 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		if (found)
		{
			Bitmap baseTile = ApplicationController.instance.getServiceRegistry().tileCache.get(mapLayer.key+baseKey);
			if (baseTile == null)
			{
				String   filePath;
				File dirPath;
				// Long keys are split into a subdirectory named by their last two digits: "120312"
				// becomes "6/12/120312", while "1203" becomes "4/1203".
				if (baseKey.length() >= 6)
				{
					String subDir = baseKey.substring(baseKey.length() - 2);
					filePath = baseKey.length() + "/" + subDir + "/" + baseKey;
					dirPath = new File(mapLayer.cacheDirectory, filePath);
				}
				else
				{
					filePath = baseKey.length() + "/" + baseKey;
					dirPath = new File(mapLayer.cacheDirectory, filePath);
				}
				if (dirPath.exists())
				{
					FileInputStream fileInputStream = null;
					try
					{
						fileInputStream = new FileInputStream(dirPath);
						if (fileInputStream.available() > 0)
						{
							baseTile = BitmapFactory.decodeStream(fileInputStream, null, decodeOptions);
							// Only plain layers, with no credentials and a multiplier of 1, put
							// decoded ancestors into the shared memory cache.
							if (baseTile != null && !mapLayer.hasCredentials && mapLayer.tileMultiplier ==1)
							{
								ApplicationController.instance.getServiceRegistry().tileCache.put(mapLayer.key+baseKey, baseTile);
							}

						}
						else
						{
							Log.e("TileUtil", "File exists, but no bytes available " + baseKey);
						}
					}
					catch (Exception ex)
					{
						Log.e("TileUtil", "Exception while reading file " + dirPath.getPath());
						baseTile = null;
					}
					finally
					{
						try
						{
							if (fileInputStream != null)
							{
								fileInputStream.close();
							}
						}
						catch (IOException ignored)
						{
						}
					}
				}
			}
			if (baseTile != null)
			{
				// The remaining suffix has at most four digits, so it is always a key in
				// tileRects; at level 0 it selects the full 256x256 area.
				key = key.substring(baseKey.length());
				Rect  rect      = tileRects.get(key);
				Bitmap rateBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(rateBitmap);
				canvas.drawBitmap(baseTile, rect, new Rect(0, 0, 256, 256), new Paint());
				return rateBitmap;
			}
			// Registered in the database but not readable: no fallback to lower levels
			return null;
		}
		if (level < 4 && level < key.length())
		{
			return loadTile(mapLayer, key, level + 1);
		}
		return null;
	}

	/**
	 * Drains the four scheduling queues and sets state 1 on each tile whose task is dropped. It
	 * then forgets every pending request, so the same tiles can be requested again through
	 * addRequest. pendingLoadQueue is not touched. Each queued item is cast to TileLoadRunnable.
	 */
	public void clearQueues()
	{
		while(!primaryQueue.isEmpty())
		{
			TileLoadRunnable runnable = (TileLoadRunnable) primaryQueue.poll();
			if(runnable != null)
			{
				runnable.request.tile.state = 1;
			}
		}
		while(!secondaryQueue.isEmpty())
		{
			TileLoadRunnable runnable = (TileLoadRunnable) secondaryQueue.poll();
			if(runnable != null)
			{
				runnable.request.tile.state = 1;
			}
		}
		while(!tertiaryQueue.isEmpty())
		{
			TileLoadRunnable runnable = (TileLoadRunnable) tertiaryQueue.poll();
			if(runnable != null)
			{
				runnable.request.tile.state = 1;
			}
		}
		while(!diskQueue.isEmpty())
		{
			TileLoadRunnable runnable = (TileLoadRunnable) diskQueue.poll();
			if(runnable != null)
			{
				runnable.request.tile.state = 1;
			}
		}
		pendingRequests.clear();
	}

	/**
	 * Stops the three executors from taking new work, then drops the queued work. Any exception is
	 * logged and swallowed, so the caller never sees a failure.
	 */
	public void pause()
	{
		try
		{
			loadExecutor.shutdown();
			cacheExecutor.shutdown();
			networkExecutor.shutdown();
			clearQueues();
		}
		catch (Exception e)
		{
			Log.e("TileInternetWorker", "Exception in onPause");
		}
	}

	/**
	 * putLast blocks the caller while all ten slots of pendingLoadQueue are full.
	 */
	public void enqueueLoad(TileRequest request)
	{
		try
		{
			TileLoadRunnable task = new TileLoadRunnable(this, request);
			pendingLoadQueue.putLast(task);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A read-only layer always uses primaryQueue. Otherwise, a layer with credentials uses
	 * secondaryQueue and one without uses tertiaryQueue. Tasks are pushed to the front, so the
	 * newest request runs first. When the chosen queue holds 500 tasks, the tail task, which is
	 * the oldest, is dropped: its tile is marked state 1 and its pending entry removed.
	 */
	public void enqueueRequest(TileRequest request)
	{
		try
		{
			LinkedBlockingDeque<Runnable> queue;
			TileLoadRunnable task = new TileLoadRunnable(this, request);
			boolean offline =request.quad.hasCredentials;
			queue =primaryQueue;
			if(offline)
			{
				if(!request.quad.readOnly){
					queue = secondaryQueue;
				}
			}
			else
			{
				if(!request.quad.readOnly) {
					queue = tertiaryQueue;
				}
			}
			if ( queue.size() == 500)
			{
				TileRequest requestToRemove = ((TileLoadRunnable) queue.removeLast()).request;
				requestToRemove.tile.state = 1;
				removeRequest(requestToRemove);
			}

			queue.putFirst(task);
			updatePendingCount(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TileLoader.class.getSimpleName(), "Canceled loadrequest (exception) " + request.quad.key + " " + request.tile.key, e);
		}
	}

	/**
	 * For a duplicate key with a tileMultiplier above 1, only the first child flag set on the new
	 * request is copied onto the pending one. For other layers, the pending request adopts the new
	 * tile, so the finished load reaches the latest tile object. If a bitmap is already loaded, it
	 * is handed over at once and the new request's callbacks are fired with false. A request with
	 * a new key is recorded and appended to diskQueue.
	 */
	public void addRequest(TileRequest request)
	{
		TileRequest pendingRequest =pendingRequests.get(request.quad.key+ request.tile.key);
		if(pendingRequest != null)
		{
			if(request.quad.tileMultiplier > 1 )
			{
				if(request.tile.hasChild0){
					pendingRequest.tile.hasChild0 = true;
				}else if(request.tile.hasChild1){
					pendingRequest.tile.hasChild1 = true;
				}
				else if(request.tile.hasChild2){
					pendingRequest.tile.hasChild2 = true;
				}
				else if(request.tile.hasChild3){
					pendingRequest.tile.hasChild3 = true;
				}
			}
			else
			{
				if(pendingRequest.tile.bitmap != null )
				{
					request.tile.bitmap =pendingRequest.tile.bitmap;
					pendingRequest.tile = request.tile;
					for(TileCallback callback :request.callbacks)
					{
						callback.onTileFinished(pendingRequest, false);
					}
				}
				else
				{

					pendingRequest.tile = request.tile;
				}
			}

		}
		else
		{
			pendingRequests.put(request.quad.key + request.tile.key, request);
			{
				try
				{
					TileLoadRunnable task = new TileLoadRunnable(this, request);
					diskQueue.putLast(task);
				}
				catch (Exception e)
				{
					Log.e(TileLoader.class.getSimpleName(), "Canceled loadrequest (exception add to sdqueue) " + request.quad.key + " " + request.tile.key, e);
				}
			}
		}
	}
	public void removeRequest(TileRequest request)
	{
		pendingRequests.remove(request.quad.key+ request.tile.key);
	}

	/**
	 * Clears the pending tile's child flag that matches the last digit of childKey; a childKey
	 * with any other final character changes nothing.
	 */
	public void resetLoadFlag(String quadKey, String tileKey,  String childKey)
	{
		TileRequest existingRequest = pendingRequests.get(quadKey + tileKey);
		if(existingRequest != null)
		{
			if(childKey.endsWith("0"))
			{
				existingRequest.tile.hasChild0 = false;
			}
			else if(childKey.endsWith("1"))
			{
				existingRequest.tile.hasChild1 = false;
			}
						else if(childKey.endsWith("2"))
			{
				existingRequest.tile.hasChild2 = false;
			}
						else if(childKey.endsWith("3"))
			{
				existingRequest.tile.hasChild3 = false;
			}
		}
	}

	/**
	 * Counts queued plus active network and cache work. With decrement set, it subtracts one and
	 * clamps at zero: for example, tertiary 3 + network active 2 + cache active 1 gives 6, or 5
	 * with decrement. A redraw of statusView is then posted onto its UI thread.
	 */
	public void updatePendingCount(boolean decrement)
	{
		int networkCount = tertiaryQueue.size() + networkExecutor.getActiveCount();
		int cacheCount = secondaryQueue.size() + cacheExecutor.getActiveCount();

		if(decrement)
		{
			pendingCount.set(Math.max( networkCount + cacheCount -1, 0));
		}else {
			pendingCount.set(networkCount + cacheCount);
		}
		if(statusView != null) {
			statusView.post(new InvalidateTask(this ,20));
		}
	}
}
