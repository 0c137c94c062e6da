package app.webview;

import java.util.List;

/**
 * The asset rules of a WebView, tried in list order by WebViewRequestClient.
 */
public final class AssetRegistry {
    public final List rules;

    public AssetRegistry(List rules) {
        this.rules = rules;
    }
}
