package app.webview;

/**
 * Requests to authority whose path starts with path go to handler; plain http only when
 * httpEnabled is set (see WebViewRequestClient).
 */
public final class AssetRule {
    public final String authority;
    public final String path;
    public final boolean httpEnabled;
    public final AssetPathHandler handler;

    public AssetRule(String authority, String path, boolean httpEnabled, AssetPathHandler handler) {
        this.authority = authority;
        this.path = path;
        this.httpEnabled = httpEnabled;
        this.handler = handler;
    }
}
