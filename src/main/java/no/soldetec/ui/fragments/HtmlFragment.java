/*
 * Shows HTML in a WebView built in onCreateView from one of three argument sources, checked in
 * this order: an "html" string, a "url", then a raw resource id. newInstance sets only the raw
 * resource id. The fragment instance is retained across activity recreation. When no source is
 * usable, an empty View is returned and webView stays null.
 */
package no.soldetec.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import no.soldetec.ApplicationController;

import androidx.core.util.Pair;

import app.dravetra.GeoFileUtils;

import app.search.WebViewRequestClient;

import app.webview.AssetPathHandler;

/**
 * Fragment that plays back html content using WebView.
 */
public class HtmlFragment extends Fragment {
    public WebView webView;

    static public HtmlFragment newInstance(int rawResId) {
        HtmlFragment mf = new HtmlFragment();
        Bundle b = new Bundle();
        b.putInt("rawResId", rawResId);

        mf.setArguments(b);

        return mf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps this fragment object when the activity is recreated.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments must be present, because a fragment created without them fails on the reads
        // below.
        Bundle args = getArguments();

        String html = args.getString("html", null);
        String assetPath = args.getString("url", null);
        if (html != null) {
            webView = new WebView(getActivity());

            final String DOMAIN = "appassets.androidplatform.net"; // this is a domain Android reserved for loading local content
            final String PATH = "/assets/";

            // One rule maps the /assets/ path on the reserved domain to an AssetLoader. The
            // registry built from these rules is handed to the WebViewRequestClient.
            List<Pair> appLevels = new ArrayList<Pair>();
            AssetPathHandler generalHandler = new AssetPathHandler();
            Context context = ApplicationController.instance.getApplicationContext();
            generalHandler.assetLoader = new app.webview.AssetLoader(context);
            appLevels.add(new Pair(PATH, generalHandler));

            List<app.webview.AssetRule> handlers = new ArrayList<app.webview.AssetRule>();
            for (Pair entry : appLevels) {
                handlers.add(
                    new app.webview.AssetRule(
                        DOMAIN,
                        (String) entry.first,
                        false,
                        (AssetPathHandler) entry.second
                    )
                );
            }

            app.webview.AssetRegistry dri = new app.webview.AssetRegistry(handlers);

            webView.setWebViewClient(new WebViewRequestClient(1, this, dri));

            // The markup is sent to loadData as base64 without padding. getBytes uses the platform
            // default charset.
            String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
            webView.loadData(encodedHtml, "text/html", "base64");
        } else if (assetPath != null) {
            webView = new WebView(getActivity());
            webView.loadUrl(assetPath);
            // JavaScript and DOM storage are enabled only for URL content. The plain WebViewClient
            // keeps link navigation inside this view.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
        } else {
            int rawResId = args.getInt("rawResId", 0);

            // An id of 0 means no resource was given. An empty view is returned and webView stays
            // null.
            if (rawResId == 0) {
                return new View(getActivity());
            }

            webView = new WebView(getActivity());
            String data = GeoFileUtils.readRawResourceText(getActivity(), rawResId);

            // Loading with the asset base URL lets relative links in the resource resolve to
            // bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
        }

        return webView;
    }
}
