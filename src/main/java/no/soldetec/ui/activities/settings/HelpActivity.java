/*
 * Shows the help page: onCreate builds an HtmlFragment with the help_url string as its "url"
 * argument, puts it in the content view and turns on the up arrow. Back presses first step back
 * through the fragment's web history, and menu selections leave through NavigationHelper.
 */
package no.soldetec.ui.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.background.NavigationHelper;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.HtmlFragment;

public class HelpActivity extends AppCompatActivity {

    public HtmlFragment htmlFragment;

    @Override
    public final void onBackPressed() {
        // navigate back inside the web page first
        if (htmlFragment.webView.canGoBack()) {
            htmlFragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String helpUrl = getResources().getString(R.string.help_url);

        htmlFragment = new HtmlFragment();
        Bundle args = new Bundle();
        args.putString("url", helpUrl);
        htmlFragment.setArguments(args);

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                htmlFragment).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, not only the home arrow, is treated as up navigation and reported as
        // handled.
        NavigationHelper.navigateUp(this);
        return true;
    }
}
