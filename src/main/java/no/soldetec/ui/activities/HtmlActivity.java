/*
 * Shows an HtmlFragment over the content root, fed raw HTML or a URL from the intent, and makes
 * back walk the WebView's history before leaving.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.background.NavigationHelper;

import no.soldetec.ui.fragments.HtmlFragment;

public class HtmlActivity extends AppCompatActivity {

    public HtmlFragment htmlFragment;

    @Override
    public final void onBackPressed() {
        // Back steps through earlier pages in the fragment's WebView first; only when none is left
        // does the activity handle it normally.
        if (htmlFragment.webView.canGoBack())
            htmlFragment.webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String html = getIntent().getStringExtra("html");
        final String url = getIntent().getStringExtra("url");

        // The html extra wins when both are present; when neither is, no fragment is created and
        // htmlFragment stays null.
        if (html != null) {
            htmlFragment = new HtmlFragment();

            Bundle bundle = new Bundle();
            bundle.putString("html", html);
            htmlFragment.setArguments(bundle);

            // Uses the framework FragmentManager from getFragmentManager, not the support one, and
            // replaces whatever is in android.R.id.content.
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, htmlFragment)
                    .commit();

        } else if (url != null) {
            htmlFragment = new HtmlFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            htmlFragment.setArguments(bundle);
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, htmlFragment)
                    .commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int home = android.R.id.home;
        // Every menu item, not only home, triggers navigateUp and is reported as handled.
        NavigationHelper.navigateUp(this);
        return true;
    }
}
