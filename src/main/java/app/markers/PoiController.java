/*
 * Keeps the current selected and navigation POIs and the listener lists, and routes work between a
 * background handler thread and the main thread. Callers post tasks to workerHandler, and those
 * tasks read or write through dao. The tasks then post RefreshTask or PoiEventTask to mainHandler,
 * which notify listeners. selectedPoi and navigatePoi are assigned both by worker-thread tasks and
 * by code running on the main thread, and reloadSelection re-reads both from the stored selected
 * and navigateto flags.
 */
package app.markers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DelayedPoiTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import no.soldetec.ApplicationController;
import no.soldetec.ui.activities.MapActivity;

import app.callback.DispatchTask;
import app.map.buttons.MapEventListener;
import app.map.overlay.ClusterOverlay;
import app.map.overlay.OverlayRefresher;
import app.storage2.PointDao;

// Coordinates POI (point-of-interest) selection and navigation state.
// Database work is posted to the "PoiModelThread" handler and delegated to
// PointDao; listener notifications are posted to the main thread.
public final class PoiController {
    /**
     * Entries are cast to MapEventListener when notified. Copy-on-write lets the notify loops run
     * while other code adds or removes listeners.
     */
    public final CopyOnWriteArrayList listeners;
    /**
     * Each entry is an OverlayRefresher that saveLists asks to refresh.
     */
    public final CopyOnWriteArrayList tileListeners;
    public boolean selectionBusy;
    public Poi hoverPoi;
    public boolean updating;
    public PointDao dao;
    public File imageDir;
    /**
     * Holds the MessageListener entries on which RefreshTask's default mode calls getTaskFinished.
     */
    public final Vector pendingTasks;
    public final Handler workerHandler;
    public final Handler mainHandler;
    public Poi selectedPoi;
    public Poi navigatePoi;

    public PoiController(PointDao pointDao) {
        listeners = new CopyOnWriteArrayList();
        tileListeners = new CopyOnWriteArrayList();
        selectedPoi = null;
        navigatePoi = null;
        hoverPoi = null;
        selectionBusy = false;
        updating = false;
        dao = null;
        imageDir = null;
        pendingTasks = new Vector();
        mainHandler = new Handler(Looper.getMainLooper());
        dao = pointDao;
        // getExternalFilesDir can return null when external storage is unavailable; imageDir then
        // stays null, and a File built with a null parent uses the child name alone.
        File imagesDir = ApplicationController.instance.getApplicationContext().getExternalFilesDir(null);
        if (imagesDir != null) {
            imageDir = new File(imagesDir.getAbsolutePath() + "/images");
        }
        // Tasks posted to workerHandler run one at a time, in posting order, on this thread.
        HandlerThread handlerThread = new HandlerThread("PoiModelThread");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    public static PoiController getInstance() {
        return ApplicationController.instance.getServiceRegistry().poiController;
    }

    /**
     * A new listener is told the current navigation target and selection straight away, on
     * whatever thread calls addListener, so it does not wait for the next change.
     */
    public void addListener(MapEventListener mapEventListener) {
        listeners.add(mapEventListener);
        Poi poi = navigatePoi;
        if (poi != null) {
            mapEventListener.onNavigateChanged(poi);
        }
        Poi poi2 = selectedPoi;
        if (poi2 != null) {
            mapEventListener.onSelectionChanged(poi2);
        }
    }

    public void loadDataTable(int intValue, String category) {
        if (workerHandler != null) {
            workerHandler.post(new DispatchTask(this, category, intValue,7));
        } else {
            new DispatchTask(this, category, intValue,7).run();
        }
    }

    public void deletePoi(Poi poi, boolean keepFiles) {
        if (workerHandler != null) {
            workerHandler.post(new PoiDeleteTask(this, poi, keepFiles));
        } else {
            new PoiDeleteTask(this, poi, keepFiles).run();
        }
    }


    /**
     * Runs synchronously on the caller's thread and matches visible points whose quad key starts
     * with quadKey. SUBSTR takes as many leading characters as quadKey has, so a shorter key
     * covers a larger area. A null datatables list applies no table filter; an empty list logs and
     * returns an empty list. Example: quadKey "12" with tables [a, b] gives "...
     * SUBSTR(merkatorquadkey,1,2) = ? AND (datatable=? OR datatable=?)" with args {"12","a","b"}.
     */
    public ArrayList queryPois(String quadKey, ArrayList datatables) {
        PointDao dao = this.dao;
        if (datatables == null) {
            return dao.queryPoints("SELECT * FROM points WHERE visible = 1 AND implicitvisible = 1 AND SUBSTR(merkatorquadkey,1,"
                    + quadKey.length() + ") = ?", new String[]{quadKey});
        }
        ArrayList arrayList;
        if (datatables.size() > 0) {
            String query = "SELECT * FROM points WHERE visible = 1 AND implicitvisible = 1 AND SUBSTR(merkatorquadkey,1,"
                    + quadKey.length() + ") = ? AND (";
            // args[0] holds the quad key, so table names start at index 1, with one ? per table.
            String[] args = new String[datatables.size() + 1];
            args[0] = quadKey;
            for (int i = 0; i < datatables.size(); i++) {
                if (i != 0) {
                    query = query + " OR ";
                }
                query = query + "datatable=?";
                args[i + 1] = (String) datatables.get(i);
            }
            arrayList = dao.queryPoints(query + ")", args);
        } else {
            Log.e("PoiDAO", "getPoisForTileAndCategories called with no datatables");
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }


    /**
     * Mode 0 makes poi the navigation target and clears the flag on the previous one.
     */
    public void refreshPoi(Poi poi) {
        if (workerHandler != null) {
            workerHandler.post(new PoiUpdateTask(this, poi, 0));
        }
    }

    public void refresh() {
        // Mode 0 runs updateSelection(true, true) on the main thread: the points are re-read and
        // the overlays redrawn after the stored points changed.
        mainHandler.post(new RefreshTask(this, 0));
    }

    public void notifyListeners() {
        mainHandler.post(new RefreshTask(this, 1));
    }

    /**
     * With reload false, clears the selection and the navigation target in memory and in storage,
     * telling listeners null for each. With reload true, re-reads both from storage instead. In
     * both cases cluster overlays (kind 7) are marked for reset and map activities (kind 5) are
     * invalidated. The storage work runs on the calling thread, which is the main thread when this
     * is reached through RefreshTask.
     */
    public void updateSelection(boolean reload, boolean taskParam) {
        if (!reload) {
            Poi poi = selectedPoi;
            if (poi != null) {
                poi.selected = false;
                dao.setSelected(poi, false);
                selectedPoi = null;
                for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) listeners) {
                    ((MapEventListener) item).onSelectionChanged(null);
                }
            }
            Poi poi2 = navigatePoi;
            if (poi2 != null) {
                poi2.navigateTo = false;
                dao.updateNavigateTo(poi2);
                navigatePoi = null;
                for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) listeners) {
                    ((MapEventListener) item).onNavigateChanged(null);
                }
            }
        }
        if (reload) {
            reloadSelection(taskParam);
        }
        for (PoiListener item : (CopyOnWriteArrayList<PoiListener>) listeners) {
            MapEventListener listener = (MapEventListener) item;
            switch (listener.kind) {
                case 7:
                    ((ClusterOverlay) listener.target).pendingReset = true;
                    break;

                case 5:
                    ((MapActivity) listener.target).mapView.postInvalidate();
                    break;
            }
        }
    }

    public void removeListener(MapEventListener iPOIStateListener) {
        listeners.remove(iPOIStateListener);
    }

    /**
     * Uses the first row returned for each flag; no rows gives null. With reload true, both values
     * are posted to main-thread listeners, the selection first and then the navigation target.
     */
    public void reloadSelection(boolean reload) {
        ArrayList pois = dao.queryPoints("SELECT * FROM points WHERE selected = 1", null);
        selectedPoi = pois.size() > 0 ? (Poi) pois.get(0) : null;

        pois = dao.queryPoints("SELECT * FROM points WHERE navigateto = 1", null);
        navigatePoi = pois.size() > 0 ? (Poi) pois.get(0) : null;
        if (reload) {
            mainHandler.post(new PoiEventTask(this, selectedPoi, 1));
            mainHandler.post(new PoiEventTask(this, navigatePoi, 0));
        }
    }

    /**
     * loadPoi and updatePoi both post mode 1, which marks the POI selected; loadPoi first looks
     * the POI up by id on the worker thread.
     */
    public void loadPoi(long id) {
        if (workerHandler != null) {
            workerHandler.post(new PoiUpdateTask(this, id, 1));
        }
    }

    public void updatePoi(Poi poi) {
        if (workerHandler != null) {
            workerHandler.post(new PoiUpdateTask(this, poi, 1));
        }
    }

    public void saveLists(ArrayList firstList, ArrayList secondList) {
        // The lists are stored before any refresher runs, so every refresher reads the new lists.
        ApplicationController.instance.getServiceRegistry().setTableLists(firstList, secondList);
        for (OverlayRefresher refresher : (CopyOnWriteArrayList<OverlayRefresher>) tileListeners) {
            ArrayList tableNames = ApplicationController.instance.getServiceRegistry().tableNames;
            refresher.sendRefreshEvents();
        }
    }

    public void saveLater(Poi poi, boolean plotHandlePoi) {
        if (workerHandler != null) {
            // Runs on the worker thread after a 200 ms delay. The 2 is passed to DelayedPoiTask
            // unchanged.
            workerHandler.postDelayed(new DelayedPoiTask(this, poi, plotHandlePoi, 2), 200L);
        }
    }
}
