/*
 * Hosts two three-column grids of map tiles inside a card: background maps from getAllLayers() and
 * track layers from the application model's trackLayers. The constructor inflates the layout and
 * attaches listeners to two toggle groups and to the subscribe button. Each time the sheet becomes
 * VISIBLE, setVisibility rebuilds the background grid and then calls populateMapLayers, which
 * rebuilds the layer grid. Both grids go through addMapView, which places one tile per cell and
 * records it in the matching list, so each list stays in step with its grid's children.
 */
package no.soldetec.ui.views.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import app.map.MapLayer;
import app.map.gesture.BottomSheetToggleListener;
import app.map.gesture.SeasonToggleListener;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import app.callback2.ApplicationModel;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.views.layouts.TabClickListener;

import w7.DisplayUtils;

/**
 * <p>
 * Bottom sheet map selector with grids of background maps and map layers.
 */
public class MapSelectorBottomSheet extends CardView
{
    public static final int DEFAULT_FILTER = 0;

    /**
     * Each list holds the tiles currently in its grid, in the order they were placed; it is
     * cleared together with its grid's removeAllViews.
     */
    public final ArrayList<BottomSheetMapView> backgroundMapViews = new ArrayList<>();
    public final ArrayList<BottomSheetMapView> mapLayerViews = new ArrayList<>();

    public final GridLayout backgroundMapsLayout;
    public final GridLayout mapLayersLayout;

    /**
     * populateMapLayers keeps a layer only while this equals 3; the check does not look at the
     * layer, so 3 keeps every track layer and any other value leaves the grid empty.
     */
    public int layerFilter = 3;

    public MapSelectorBottomSheet(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inflating with this sheet as the root attaches the layout's children to the card, so the
        // later findViewById calls resolve inside it.
        View bottomView = View.inflate(getContext(), R.layout.map_selector_bottomview, this);
        backgroundMapsLayout = bottomView.findViewById(R.id.backgroundMapsLayout);
        // Three columns matches both the ceil(size / 3) row count and the one-third screen width
        // given to each tile.
        backgroundMapsLayout.setColumnCount(3);
        NestedScrollView scrollView = bottomView.findViewById(R.id.scrollView);
        mapLayersLayout = bottomView.findViewById(R.id.mapLayersLayout);
        mapLayersLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        mapLayersLayout.setColumnCount(3);

        LinearLayout mapLayerButtonsLayout = bottomView.findViewById(R.id.mapLayerButtonsLayout);

        //Set up toggle group buttons
        MaterialButtonToggleGroup layerSelectionToggleButtons = findViewById(R.id.map_toggle_button_group);
        // The listener is given this sheet and the buttons layout so it can act on them when a
        // toggle button is checked.
        MaterialButtonToggleGroup.OnButtonCheckedListener selectListener = new BottomSheetToggleListener(this, mapLayerButtonsLayout);
        layerSelectionToggleButtons.addOnButtonCheckedListener(selectListener);

        MaterialButtonToggleGroup layerPresentationToggleButtons = findViewById(R.id.map_layer_toggle_button_group);
        MaterialButtonToggleGroup.OnButtonCheckedListener visibilityListener = new SeasonToggleListener(this);
        layerPresentationToggleButtons.addOnButtonCheckedListener(visibilityListener);
        Button subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new TabClickListener(this, 2));
    }

    /**
     * Fills the map layer grid with the layers matching the current filter, three per row.
     */
    public final void populateMapLayers()
    {
        ArrayList<MapLayer> filteredLayers = new ArrayList<>();

        ApplicationModel applicationModel = ApplicationController.instance.getServiceRegistry();

        ArrayList<MapLayer> mapLayers = new ArrayList<>();
        mapLayers.addAll(applicationModel.trackLayers.values());
        for(MapLayer mapLayer: mapLayers)
        {
            if (3 == layerFilter)
            {
                filteredLayers.add(mapLayer);
            }
        }

        // Clearing the grid and the list before adding keeps repeated calls from stacking
        // duplicate tiles.
        mapLayersLayout.removeAllViews();
        mapLayerViews.clear();
        // Rounds up so a partial last row still gets a row: 7 layers give ceil(7 / 3) = 3 rows.
        mapLayersLayout.setRowCount((int) Math.ceil((double)filteredLayers.size()/(double) 3));

        int rowCount = 0;
        int columnCount = 0;
        for (MapLayer mapLayer: filteredLayers)
        {
            addMapView(mapLayerViews, mapLayersLayout, mapLayer, rowCount, columnCount);
            columnCount += 1;
            // Wraps once the column passes the last index: with 3 columns, the fifth layer goes to
            // row 1, column 1.
            if(columnCount > mapLayersLayout.getColumnCount()-1)
            {
                columnCount = 0;
                rowCount += 1;
            }
        }
        // Asks for a new layout pass because the grid's children and row count changed.
        requestLayout();
    }

    /**
     * Creates a map view for the layer, sized to a third of the screen width, and places it in the grid cell.
     */
    public final void addMapView(ArrayList<BottomSheetMapView> mapViews, GridLayout layout, MapLayer mapLayer, int row, int column)
    {
        BottomSheetMapView selectorMapView = new BottomSheetMapView(getContext());
        selectorMapView.initViews(getContext());
        selectorMapView.setMapInfo(mapLayer);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point displaySize = new Point();
        // getRealSize measures the whole display, so the tile width is computed from the full
        // physical width rather than from the sheet's own width.
        windowManager.getDefaultDisplay().getRealSize(displaySize);
        int screenWidth = displaySize.x;
        int margin = (int) DisplayUtils.dpToPx(4, getContext());
        GridLayout.LayoutParams listItemParams = new GridLayout.LayoutParams();
        // The height follows the map view's content.
        listItemParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
        int maxWidth = 3;
        // On a 1080 px wide display with a 4 dp margin of 10 px, each tile is 1080 / 3 - 10 = 350
        // px wide, which leaves room for the 5 px right margins.
        listItemParams.width = (screenWidth / maxWidth) - margin;
        // These margins are raw pixels, not dp, so they do not scale with display density.
        listItemParams.rightMargin = 5;
        listItemParams.topMargin = 5;
        listItemParams.setGravity(Gravity.CENTER);
        // Each tile gets an explicit cell, so the caller's row and column counters decide its
        // position rather than the order in which tiles are added.
        listItemParams.columnSpec = GridLayout.spec(column);
        listItemParams.rowSpec = GridLayout.spec(row);
        selectorMapView.setLayoutParams(listItemParams);
        layout.addView(selectorMapView);
        mapViews.add(selectorMapView);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // Other visibility values only pass through to super; the grids are rebuilt only when the
        // sheet is shown.
        if (visibility == VISIBLE)
        {
            //clear background map list
            backgroundMapsLayout.removeAllViews();
            backgroundMapViews.clear();
            // getAllLayers() is called once here for the row count and again for the loop, so the
            // sizing relies on both calls returning the same number of layers.
            backgroundMapsLayout.setRowCount((int) Math.ceil((double)ApplicationController.instance.getServiceRegistry().getAllLayers().size()/(double) 3));

            int rowCount = 0;
            int columnCount = 0;
            for (MapLayer mapLayer: ApplicationController.instance.getServiceRegistry().getAllLayers())
            {
                addMapView(backgroundMapViews, backgroundMapsLayout, mapLayer, rowCount, columnCount);
                columnCount += 1;
                if(columnCount > backgroundMapsLayout.getColumnCount()-1)
                {
                    columnCount = 0;
                    rowCount += 1;
                }
            }
            // The layer grid is rebuilt after the background grid, so both are refreshed on every
            // show.
            populateMapLayers();
        }
    }
}
