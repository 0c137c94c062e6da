package featureinfo;

import androidx.fragment.app.FragmentActivity;

import app.map.overlay.FeatureHit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Marks a layer that answers WMS GetFeatureInfo (MapLayer.sourceInfo) and, on the map screen,
 * asks for the info of a tapped feature. The request runs in FeatureInfoLoader, made on first
 * use so that layers that are never queried hold no HTTP client.
 */
public final class FeatureInfoHandler implements Serializable {
    public transient FeatureInfoLoader loader;

    /** Shows the feature info of a hit: loads it and opens the result. */
    public final synchronized void show(FeatureHit hit, FragmentActivity activity) {
        if (loader == null) {
            loader = new FeatureInfoLoader();
        }
        loader.loadFeatureInfo(hit, activity);
    }

    /**
     * Reads a text/html GetFeatureInfo answer. A page whose body holds no text (the server found
     * nothing at the point) gives an empty list; otherwise the whole page is the one feature.
     * A read error gives null.
     */
    public final ArrayList<FeatureInfo> extractFeatureInfo(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
        byte[] chunk = new byte[2048];
        try {
            int n;
            while ((n = is.read(chunk)) > 0)
                out.write(chunk, 0, n);
        } catch (IOException e) {
            return null;
        }
        String html = new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        String body = html;
        int start = body.toLowerCase().indexOf("<body");
        if (start >= 0) {
            body = body.substring(body.indexOf('>', start) + 1);
            int end = body.toLowerCase().indexOf("</body");
            if (end >= 0)
                body = body.substring(0, end);
        }
        ArrayList<FeatureInfo> features = new ArrayList<>();
        if (body.replaceAll("(?s)<script.*?</script>|(?s)<style.*?</style>|<[^>]*>|&nbsp;", "").trim().length() > 0)
            features.add(new FeatureInfo(html));
        return features;
    }

    /** The layer chosen among several hits. */
    public final void onFeatureSelected(FeatureHit hit, FragmentActivity activity) {
        show(hit, activity);
    }
}
