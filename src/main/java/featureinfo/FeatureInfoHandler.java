package featureinfo;

import androidx.fragment.app.FragmentActivity;

import app.map.overlay.FeatureHit;

/**
 * Marks a layer that answers WMS GetFeatureInfo (MapLayer.sourceInfo) and, on the map screen,
 * asks for the info of a tapped feature. The request runs in FeatureInfoLoader, made on first
 * use so that layers that are never queried hold no HTTP client.
 */
public final class FeatureInfoHandler {
    public FeatureInfoLoader loader;

    /** Shows the feature info of a hit: loads it and opens the result. */
    public final synchronized void show(FeatureHit hit, FragmentActivity activity) {
        if (loader == null) {
            loader = new FeatureInfoLoader();
        }
        loader.loadFeatureInfo(hit, activity);
    }

    /** The layer chosen among several hits. */
    public final void onFeatureSelected(FeatureHit hit, FragmentActivity activity) {
        show(hit, activity);
    }
}
