/*
 * Shows details of one map or overlay layer, looked up in the service registry by the key and
 * isLayer flag in its arguments, with controls for opacity, cache size, deletion and editing.
 * onCreateView loads the map, binds the views and attaches InfoClickListener modes to the buttons;
 * onActivityCreated then sets up the size format and fills the texts and thumbnail. Edits report
 * back through onDone, which re-reads the map, and onObjectSaved carries out the deletion after a
 * successful save result. The map field is shared with the listeners, which read it when a click
 * or slider change happens.
 */
package app.map3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;

import util.ListUtils;
import app.dialog.DoneListener;
import app.map.LayerManager;
import app.map.MapLayer;
import app.storage2.MapDao;
import app.storage2.TileDao;
import app.tiles.TileUtil;
import util.StringUtils;
import app.view.GlobalLayoutListener;
import registration.RegistrationListener;

public class MapInfoFragment extends Fragment implements DoneListener, RegistrationListener {
    public TextView attributionText;
    public TextView infoText;
    public LoadCompetitionTask callback;
    public TextView memoryUsageText;
    public MapLayer map;
    public ImageView legendImageFirst;
    public ImageView legendImageSecond;
    public LinearLayout legendLayout;
    public final DecimalFormat sizeFormat = new DecimalFormat();
    public ImageView thumbnailView;
    public Toolbar toolbar;
    public Slider opacitySlider;
    public TextView opacityText;
    public LinearLayout opacityLayout;

    /**
     * Builds the fragment with the arguments onCreateView needs; mapName is a registry key and
     * isLayer picks getLayer over getMap.
     */
    public static MapInfoFragment newInstance(String mapName, boolean isLayer) {
        MapInfoFragment fragment = new MapInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLayer", isLayer);
        args.putString("mapName", mapName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onDone() {
        // The registry is refreshed first so the lookup by the old object's key returns the
        // updated entry.
        ApplicationController.instance.getServiceRegistry().refreshMaps();
        if (this.map.hasCredentials) {
            this.map = ApplicationController.instance.getServiceRegistry().getLayer(this.map.key);
        } else {
            this.map = ApplicationController.instance.getServiceRegistry().getMap(this.map.key);
        }
        MapLayer mapLayer = this.map;
        // If the key no longer resolves, map becomes null and the views keep their old values.
        if (mapLayer != null) {
            this.infoText.setText(mapLayer.username);
            this.toolbar.setTitle(this.map.name);
            // Opacity is stored as 0-255 and shown as a percent: 128 gives round(50.2) = 50.
            int i = Math.round((this.map.opacity / 255.0f) * 100.0f);
            this.opacitySlider.setValue(i);
            this.opacityText.setText(i + "%");
        }
    }

    @Override
    public void onObjectSaved(String key, Long id, boolean saveSucessful) {
        // On success the steps run in order: detach the map from the map screen, delete its tile
        // rows, delete its cache files, delete its maps row, reload the registry and leave the
        // screen; a false flag only shows a toast.
        if (saveSucessful) {
            // A layer is removed only if it is currently active
            boolean isActiveLayer = false;
            if (this.map.hasCredentials) {
                String mapKey = this.map.key;
                for (MapLayer layer : LayerManager.getCurrent().activeLayers) {
                    if (mapKey.equals(layer.key)) {
                        isActiveLayer = true;
                        break;
                    }
                }
            }
            if (isActiveLayer) {
                LayerManager.getCurrent().removeLayer(this.map);
            } else if (!this.map.hasCredentials && LayerManager.getCurrent().selectedLayer.key.equals(this.map.key)) {
                LayerManager.getCurrent().selectLayer(ApplicationController.instance.getServiceRegistry().currentLayer);
            }
            ((TileDao) ApplicationController.instance.getServiceRegistry().getService("tiles")).deleteByMapName(this.map.key);
            Context context = getActivity();
            MapLayer mapLayer = this.map;
            try {
                // list() returns null when the directory is missing; the resulting exception is
                // caught and printed, so the database steps below still run.
                String[] fileNames = new File(mapLayer.cacheDirectory).list();
                for (String fileName : fileNames) {
                    new File(mapLayer.cacheDirectory, fileName).delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            MapDao mapDao = MapDao.getInstance();
            MapLayer deletedMap = this.map;
            try {
                // With no open database the row delete is skipped, and an SQLiteException is
                // ignored; the registry reload and back navigation happen in both cases.
                SQLiteDatabase database = mapDao.database;
                if (database != null) {
                    database.delete("maps", "name = ?", new String[]{deletedMap.key});
                }
            } catch (SQLiteException ex) {
            }
            ApplicationController.instance.getServiceRegistry().reloadMaps();
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        StringUtils.showToast(ApplicationController.instance, R.string.could_not_delete_map_msg, Toast.LENGTH_LONG);
    }

    /**
     * memoryUsageText must already be bound when this runs; a null map leaves the text unchanged.
     */
    public final void updateMemoryUsage() {
        TileDao tileDao = (TileDao) ApplicationController.instance.getServiceRegistry().getService("tiles");
        if (this.map != null) {
            long size = tileDao.getMapFileSize(this.map);
            StringBuilder sb = new StringBuilder();
            // bytesToMegabytes converts before formatting, and " MB" is appended as the unit.
            String text = ListUtils.appendFormatted(this.sizeFormat, TileUtil.bytesToMegabytes(size), sb, " MB");
            this.memoryUsageText.setText(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two fixed decimals and a '.' separator whatever the locale: 3.456 MB shows as 3.46 and 2
        // MB as 2.00.
        this.sizeFormat.setMinimumFractionDigits(2);
        this.sizeFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols symbols = this.sizeFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        this.sizeFormat.setDecimalFormatSymbols(symbols);
        // onCreateView showed the size before the format was set up: shown again in it.
        updateMemoryUsage();
        if (this.map.format != null) {
            // The attribution is HTML; its links are clickable through the LinkMovementMethod set
            // in onCreateView.
            this.attributionText.setText(Html.fromHtml(this.map.format));
        }
        this.infoText.setText(this.map.username);
        this.toolbar.setTitle(this.map.name);
        // Custom WMS maps share one bundled thumbnail, others load maps/<key>.jpg from assets; a
        // missing asset throws IOException, which is ignored and leaves the thumbnail view
        // unchanged, and try-with-resources closes the stream.
        try (InputStream stream = this.map.wmsEnabled ? ApplicationController.instance.getAssets().open("maps/custom_map.jpg") : ApplicationController.instance.getAssets().open("maps/" + this.map.key + ".jpg")) {
            Drawable thumbnail = Drawable.createFromStream(stream, (String) null);
            this.thumbnailView.setImageDrawable(thumbnail);
        } catch (IOException ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseBundle args = getArguments();
        // The map must be resolved before any view is bound, since opacity, visibility and the
        // buttons below all read it.
        String mapName = args.getString("mapName");
        if (args.getBoolean("isLayer")) {
            this.map = ApplicationController.instance.getServiceRegistry().getLayer(mapName);
        } else {
            this.map = ApplicationController.instance.getServiceRegistry().getMap(mapName);
        }
        View view = inflater.inflate(R.layout.fragment_map_info, container, false);
        this.opacityLayout = (LinearLayout) view.findViewById(R.id.opacityLayout);
        this.opacityText = (TextView) view.findViewById(R.id.opaqueLA);
        this.opacitySlider = (Slider) view.findViewById(R.id.opacitySlider);
        // The listener is attached before setValue and ignores fromUser, so the initial value also
        // goes through applyValue and writes the alpha preference; opacityText has to be bound
        // before this point.
        this.opacitySlider.addOnChangeListener(new OpacitySliderListener(this, 0));
        // Same 0-255 to percent conversion as onDone; an opacity of 255 shows 100%.
        int percent = Math.round((this.map.opacity / 255.0f) * 100.0f);
        this.opacitySlider.setValue(percent);
        this.opacityText.setText(percent + "%");
        // The opacity controls appear only for layers.
        if (this.map.hasCredentials) {
            this.opacityLayout.setVisibility(View.VISIBLE);
        } else {
            this.opacityLayout.setVisibility(View.GONE);
        }
        this.attributionText = (TextView) view.findViewById(R.id.attributionTV);
        this.attributionText.setMovementMethod(LinkMovementMethod.getInstance());
        this.infoText = (TextView) view.findViewById(R.id.infoTV);
        this.infoText.setMovementMethod(new ScrollingMovementMethod());
        this.memoryUsageText = (TextView) view.findViewById(R.id.memoryUsageTV);
        // Hidden maps show no cache size and, further down, no download-area or empty-cache
        // button.
        if (this.map.hidden) {
            view.findViewById(R.id.memoryUsageLA).setVisibility(View.GONE);
            this.memoryUsageText.setVisibility(View.GONE);
        } else {
            updateMemoryUsage();
        }
        this.thumbnailView = (ImageView) view.findViewById(R.id.mapThumbnailIV);
        this.legendLayout = (LinearLayout) view.findViewById(R.id.legendLayout);
        MapLayer mapLayer = this.map;
        String legend;
        // Legend images are only shown when the map has a legend
        if (mapLayer != null && (legend = mapLayer.legend) != null && legend.length() > 0) {
            this.legendImageFirst = new ImageView(getActivity());
            this.legendImageSecond = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.legendLayout.addView(this.legendImageFirst, params);
            this.legendLayout.addView(this.legendImageSecond, params);
            // Both images go under the legend title, but only the first gets the global-layout
            // listener, so its work runs on a layout pass after the images are added.
            this.legendImageFirst.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, 9));
        } else {
            view.findViewById(R.id.legendsTitle).setVisibility(View.GONE);
        }
        Button downloadAreaButton = (Button) view.findViewById(R.id.downloadAreaButton);
        if (this.map.hidden) {
            downloadAreaButton.setVisibility(View.GONE);
        } else {
            // The null marker picks mode 4, the default branch of InfoClickListener.
            downloadAreaButton.setOnClickListener(new InfoClickListener(this, null));
        }
        Button emptyCacheButton = (Button) view.findViewById(R.id.emptyCacheButton);
        if (this.map.hidden) {
            emptyCacheButton.setVisibility(View.GONE);
        } else {
            // The one-argument constructor gives mode 3, the empty-cache confirmation.
            emptyCacheButton.setOnClickListener(new InfoClickListener(this));
        }
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbarActionbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // Mode 0 pops the back stack.
        this.toolbar.setNavigationOnClickListener(new InfoClickListener(this, 0));
        MaterialButton deleteMapButton = (MaterialButton) view.findViewById(R.id.deleteMapButton);
        deleteMapButton.setOnClickListener(new InfoClickListener(this, 1));
        MaterialButton editMapButton = (MaterialButton) view.findViewById(R.id.editMapButton);
        editMapButton.setOnClickListener(new InfoClickListener(this, 2));
        // Delete and edit are kept only for custom WMS maps; both buttons hide when wmsEnabled is
        // false.
        if (!this.map.wmsEnabled) {
            deleteMapButton.setVisibility(View.GONE);
            editMapButton.setVisibility(View.GONE);
        }
        return view;
    }
}
