/*
 * Shows the help pages at R.string.help_url in a fresh web view each time the fragment's view is
 * created.
 */
package info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import no.soldetec.norgeskart.R;

/**
 * The app's help pages (R.string.help_url) in a web view. It needs no arguments.
 */
public class HelpFragment extends Fragment {
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireActivity());
        // Scripts and DOM storage are enabled for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links followed in the page load inside this web view and are
        // not handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.help_url));
        return webView;
    }
}
