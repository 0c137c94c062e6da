package app.webview;

/**
 * Answers the requests of one asset rule from the app's assets through its loader.
 */
public final class AssetPathHandler {
    public AssetLoader assetLoader;
}
