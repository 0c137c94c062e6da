/*
 * Mini floating button that the ControlPanel shows only while some active map layer has a non-null
 * legend and alerted is false. The constructor styles the button, computes its first visibility
 * and adds it to the panel. refresh recomputes visibility and subscribes to the layer repository;
 * onStop removes that subscription. Every layer callback routes to refreshState, which reports the
 * result to the ControlPanel. release nulls mapView and controlPanel, after which refreshState
 * does nothing.
 */
package app.mapbuttons;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Iterator;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.buttons.floatingaction.BaseActionButton;
import no.soldetec.ui.views.map.MapView;

import app.map.LayerListener;
import app.map.LayerManager;
import app.map.MapLayer;
import app.map2.ButtonLifecycle;
import app.map2.ClickAction;
import app.map2.ControlPanel;
import com.software.shell.fab.ActionButton.Type;

/**
 * This class manages the InfoMapbutton. It is visible only while an active layer has a legend.
 */
public final class InfoMapButton extends BaseActionButton implements ButtonLifecycle, LayerListener {
    public boolean alerted = false;
    public MapView mapView;
    public ControlPanel controlPanel;

    public InfoMapButton(Context context, ControlPanel controlPanel, int minDiameter, MapView view) {
        super(context);
        this.mapView = view;
        this.controlPanel = controlPanel;

        // Square layout, minDiameter wide and high.
        RelativeLayout.LayoutParams floatingActionMenuLayoutParams =
                new RelativeLayout.LayoutParams(minDiameter, minDiameter);

        setLayoutParams(floatingActionMenuLayoutParams);
        setImageResource(R.drawable.ic_information_outline_gray);

        setOnClickListener(new ClickAction(this));
        setButtonColorPressed(context.getResources().getColor(R.color.md_grey_200));
        setButtonColor(context.getResources().getColor(R.color.md_grey_50));
        setType(Type.MINI);

        refreshState();
        controlPanel.addChild(this);
    }

    @Override
    public void onLayersChanged() {
        refreshState();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        ApplicationController.instance.getServiceRegistry().layerRepository.listeners.remove(this);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {
        mapView = null;
        controlPanel = null;
    }

    @Override
    public void refresh() {
        refreshState();
        // Subscribes to layer changes after recomputing; onStop removes this same listener.
        ApplicationController.instance.getServiceRegistry().layerRepository.listeners.add(this);
    }

    @Override
    public void onLayerRemoved(MapLayer layer) {
        refreshState();
    }

    @Override
    public void onLayerAdded(MapLayer layer) {
        refreshState();
    }

    public void refreshState() {
        // After release, layer callbacks that still arrive are ignored.
        if (controlPanel != null) {
            boolean hasVisibleLegend = false;

            findLegend:
            {
                // Without a map view the button stays hidden.
                if (mapView == null) {
                    break findLegend;
                }
                // Walks the active layers until one has a legend; an empty list, or one with no
                // legend, leaves hasVisibleLegend false.
                Iterator<MapLayer> iterator = LayerManager.getCurrent().activeLayers.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break findLegend;
                    }
                } while (iterator.next().legend == null);

                // Even when a legend is found, a true alerted keeps the button hidden.
                if (!alerted) {
                    hasVisibleLegend = true;
                }
            }

            controlPanel.setVisible(this, hasVisibleLegend);
        }
    }
}
