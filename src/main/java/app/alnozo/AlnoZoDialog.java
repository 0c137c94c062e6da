/*
 * Dialog fragment that estimates and then starts a bulk download of map tiles for a rectangular
 * area, at the zoom levels above the current one. onCreate reads the area corners, zoom range and
 * layer name that newInstance packs, and onCreateView binds each button and check box to a
 * DownloadClickListener action. onResume starts a TileEstimateTask that fills tilesByZoom and
 * tilesToLoad for the selected levels. The running flag, guarded by lock, tells that task and its
 * UI callbacks whether the dialog is still live, and onPause, onDetach and onDestroy clear it.
 */
package app.alnozo;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import app.map.GeoPoint;
import app.map.LayerManager;
import app.map.MapLayer;
import projection.Projection;
import app.dialog.BaseDialogFragment;
import util.ListUtils;
import compat.reflect.DisplayRotationCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.MapActivity;
import no.soldetec.ui.views.map.MapView;

public class AlnoZoDialog extends BaseDialogFragment {

    public ProgressBar estimateProgress;
    public TextView estimateText;
    public TextView zoomLevelsText;
    public CheckBox keepExistingCheckBox;
    public CheckBox onlyWiFiCheckBox;
    public Button loadButton;
    public Button cancelButton;
    public MapLayer tileMap;

    public final DecimalFormat sizeFormat = new DecimalFormat("0.00 MB");
    /**
     * Maps each zoom level (Integer) to an ArrayList of quadkey strings. It stays null until an
     * estimate finishes, and it is what TileServiceConnection hands to the download service.
     */
    public Hashtable tilesByZoom = null;
    /**
     * Count of tiles that still need downloading. It is reset to 0 before each estimate, and a
     * result of 0 hides the load button.
     */
    public int tilesToLoad = 0;
    public TileEstimateTask estimateTask = null;
    public TextView warningText = null;
    public GeoPoint lowerRight;
    public GeoPoint upperLeft;
    public int savedOrientation = 0;
    public Projection tileProvider;
    /**
     * Guards running between the main thread and the estimate task; onPause and onDetach also
     * notify it after clearing the flag.
     */
    public final Object lock = new Object();
    public boolean running = false;
    /**
     * Kept two below the layer's cache max zoom, so the highest level offered is that value minus
     * two.
     */
    public int maxZoom = 0;
    public boolean visibleScreen = false;
    public ServiceConnection serviceConnection = null;

    /**
     * zoomLevels and zoomLevelSelected are parallel lists, where index i of the second says
     * whether the level at index i of the first is included. Both must be added to and trimmed
     * together.
     */
    public final ArrayList zoomLevels = new ArrayList();
    public ArrayList zoomLevelSelected = new ArrayList();
    public String zoomLevelsLabel = "";

    public DecimalFormat numberFormat = null;

    /**
     * Per-tile kilobyte figures indexed directly by zoom level. onPostExecute reads the raster
     * table when the layer key contains "raster" and the other table otherwise.
     */
    public final int[] tileSizesKb = new int[]{10, 10, 10, 10, 10, 10, 10, 25, 20, 49, 49, 47, 42, 37, 31, 26, 25, 15, 16, 12, 7};
    public final int[] rasterTileSizesKb = new int[]{10, 10, 10, 10, 10, 10, 10, 29, 40, 31, 52, 51, 46, 38, 36, 31, 17, 12, 7, 5, 5};

    @Override
    public final void onDetach() {
        synchronized (this.lock) {
            this.running = false;
            this.lock.notify();
        }
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.serviceConnection != null) {
            getActivity().unbindService(this.serviceConnection);
        }
        synchronized (this.lock) {
            this.running = false;
            this.lock.notify();
        }
        try {
            getActivity().setRequestedOrientation(this.savedOrientation);
        } catch (Exception e) {
            Log.e("AlnoZoDialog", "Exception in onPause", e);
        }
        if (this.estimateTask != null) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
            // half-built result is not shown.
            this.estimateTask.cancel(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.running = true;
        this.estimateTask = new TileEstimateTask(this);
        this.estimateTask.execute(new Long[0]);
        // The current requested orientation is saved for onPause to restore, and then the activity
        // is pinned to the orientation that DisplayRotationCompat reports, so the screen does not
        // rotate while the dialog is resumed.
        this.savedOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(DisplayRotationCompat.getScreenOrientation(getActivity()));
        MapActivity activity = (MapActivity) getActivity();
        System.currentTimeMillis();
        this.cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_deep_load, viewGroup);
        // Dialogs built by newInstance get the area title, since it passes visibleScreen false.
        if (this.visibleScreen) {
            getDialog().setTitle(getString(R.string.deeploaddialog_title));
        } else {
            getDialog().setTitle(getString(R.string.deeploaddialog_title_area));
        }
        this.zoomLevelsText = (TextView) inflate.findViewById(R.id.zoomLevelsToLoadTV);
        this.estimateText = (TextView) inflate.findViewById(R.id.estimatedDownloadTV);
        this.warningText = (TextView) inflate.findViewById(R.id.warningTooLargeAreaTV);
        this.loadButton = (Button) inflate.findViewById(R.id.deeploaddialog_load);
        // The null argument is cast only to pick a constructor: the ListUtils one gives the load
        // action 4, the one-argument one gives cancel (2), and the Object one gives zoom change
        // (3).
        this.loadButton.setOnClickListener(new DownloadClickListener(this, (ListUtils) null));
        this.cancelButton = (Button) inflate.findViewById(R.id.deeploaddialog_cancel);
        this.cancelButton.setOnClickListener(new DownloadClickListener(this));
        ((Button) inflate.findViewById(R.id.changeButton)).setOnClickListener(new DownloadClickListener(this, (Object) null));
        this.keepExistingCheckBox = (CheckBox) inflate.findViewById(R.id.keepExistingTilesCHB);
        // Checked by default, so the first estimate leaves out tiles already stored for this
        // layer.
        this.keepExistingCheckBox.setChecked(true);
        this.keepExistingCheckBox.setOnClickListener(new DownloadClickListener(this, 0));
        this.onlyWiFiCheckBox = (CheckBox) inflate.findViewById(R.id.onlyWiFiCHB);
        this.onlyWiFiCheckBox.setOnClickListener(new DownloadClickListener(this, 1));
        TextView textView = (TextView) inflate.findViewById(R.id.helpTextTV);
        textView.setText(Html.fromHtml(getResources().getString(R.string.alnozo_intro)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        this.estimateProgress = (ProgressBar) inflate.findViewById(R.id.estimateProgress);
        this.estimateProgress.setVisibility(View.VISIBLE);
        return inflate;
    }

    @Override
    public final void onDestroy() {
        synchronized (this.lock) {
            this.running = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retaining the instance keeps the fields and lists across configuration changes.
        // setCancelable(false) means back presses and outside taps do not close it, so it closes
        // through dismiss calls such as the cancel button's.
        setRetainInstance(true);
        setCancelable(false);
        this.upperLeft = new GeoPoint(getArguments().getDouble("upperLeftLatitude"), getArguments().getDouble("upperLeftLongitude"));
        this.lowerRight = new GeoPoint(getArguments().getDouble("lowerRightLatitude"), getArguments().getDouble("lowerRightLongitude"));
        // For example, maxZoom 17 and currentZoom 10 give maxZoom 15, and the loop below adds
        // levels 11 to 15, all selected. If currentZoom is already at or above the reduced
        // maxZoom, no level is added.
        this.maxZoom = getArguments().getInt("maxZoom") - 2;
        int i = getArguments().getInt("currentZoom");
        while (true) {
            i++;
            if (i < this.maxZoom + 1) {
                this.zoomLevels.add(Integer.valueOf(i));
                this.zoomLevelSelected.add(Boolean.TRUE);
            } else {
                this.visibleScreen = getArguments().getBoolean("visibleScreen");
                String string = getArguments().getString("mapName");
                // Reuses the registry's layer for this name, and creates one when none is
                // registered.
                this.tileMap = ApplicationController.instance.getServiceRegistry().findLayer(string);
                if (this.tileMap == null) {
                    this.tileMap = ApplicationController.instance.getServiceRegistry().createLayer(string);
                }
                this.tileProvider = ApplicationController.instance.getServiceRegistry().projection;
                this.numberFormat = (DecimalFormat) NumberFormat.getInstance();
                DecimalFormatSymbols decimalFormatSymbols = this.sizeFormat.getDecimalFormatSymbols();
                decimalFormatSymbols.setGroupingSeparator(' ');
                this.sizeFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                return;
            }
        }
    }

    /**
     * Joins the selected levels with ", " and strips the trailing separator, so levels 11, 12 and
     * 13 with 12 unselected yield "11, 13". With none selected the label is empty. zoomLevelsText
     * must already be set by onCreateView.
     */
    public final void updateZoomLevelsLabel() {
        this.zoomLevelsLabel = "";
        for (int i = 0; i < this.zoomLevels.size(); i++) {
            if (((Boolean) this.zoomLevelSelected.get(i)).booleanValue()) {
                this.zoomLevelsLabel += this.zoomLevels.get(i) + ", ";
            }
        }
        if (this.zoomLevelsLabel.length() > 0) {
            this.zoomLevelsLabel = this.zoomLevelsLabel.substring(0, this.zoomLevelsLabel.length() - 2);
        }
        this.zoomLevelsText.setText(this.zoomLevelsLabel);
    }

    @Override
    public final void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Packs the map view's indicated area into arguments, with corner 0 as upper-left and corner 2
     * as lower-right, and coordinate y stored as latitude and x as longitude. It also packs the
     * selected layer's cache max zoom and the map's current zoom.
     */
    public static AlnoZoDialog newInstance(MapActivity activity, String map) {
        AlnoZoDialog fragment = new AlnoZoDialog();
        MapView mapView = activity.mapView;
        GeoPoint[] indicatedArea = mapView.getIndicatedArea();
        Bundle bundle = new Bundle();
        bundle.putString("mapName", map);
        bundle.putDouble("upperLeftLatitude", indicatedArea[0].coordinate.y);
        bundle.putDouble("upperLeftLongitude", indicatedArea[0].coordinate.x);
        bundle.putDouble("lowerRightLatitude", indicatedArea[2].coordinate.y);
        bundle.putDouble("lowerRightLongitude", indicatedArea[2].coordinate.x);
        bundle.putInt("maxZoom", LayerManager.getCurrent().selectedLayer.cacheMaxZoom);
        bundle.putInt("currentZoom", mapView.getZoom());
        bundle.putBoolean("visibleScreen", false);
        fragment.setArguments(bundle);
        return fragment;
    }
}
