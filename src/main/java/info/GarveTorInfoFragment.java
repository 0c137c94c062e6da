/*
 * Shows what GarveTor is and how to log in as a small HTML page. The page is built from two string
 * resources and loaded into a web view that is created anew each time the view is made.
 */
package info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import no.soldetec.norgeskart.R;

/**
 * What GarveTor is and how to take part, shown as a local page. It needs no arguments.
 */
public class GarveTorInfoFragment extends Fragment {
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder html = new StringBuilder("<html><body>");
        // htmlEncode escapes markup characters in the resource text, so the text shows literally
        // and is not parsed as HTML.
        html.append("<p>").append(TextUtils.htmlEncode(getString(R.string.about_garvetor_description))).append("</p>");
        html.append("<p>").append(TextUtils.htmlEncode(getString(R.string.about_garvetor_login_description))).append("</p>");
        html.append("</body></html>");
        // requireActivity throws when the fragment is not attached to an activity.
        webView = new WebView(requireActivity());
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        return webView;
    }
}
