package app.webview;

import android.content.Context;

import java.net.URLConnection;

/**
 * Reads files from the app's assets for pages shown in a WebView (what androidx.webkit's asset
 * helper does for its WebViewAssetLoader); WebViewRequestClient opens the files through context.
 */
public final class AssetLoader {
    public final Context context;

    public AssetLoader(Context context) {
        this.context = context;
    }

    /**
     * The MIME type for a file name, "text/plain" when it is not known. SVG files, also the
     * gzipped ".svgz" that WebViewRequestClient unpacks, are "image/svg+xml".
     */
    public static String guessMimeType(String path) {
        if (path.endsWith(".svg") || path.endsWith(".svgz")) {
            return "image/svg+xml";
        }
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType == null ? "text/plain" : mimeType;
    }
}
