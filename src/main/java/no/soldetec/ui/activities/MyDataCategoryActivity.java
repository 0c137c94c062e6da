/*
 * Inflates a layout that embeds the fragment, passes the launching intent's extras to that
 * fragment as its arguments, and sends the back key to the fragment's closeScreen instead of
 * letting the activity finish by default.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.fragments.MyDataCategoryFragment;

/**
 * Hosts MyDataCategoryFragment and is the service registry's current activity between onResume and
 * onPause.
 */
public class MyDataCategoryActivity extends FragmentActivity {
    @Override
    public final void onBackPressed() {
        MyDataCategoryFragment fragment = (MyDataCategoryFragment) getSupportFragmentManager()
                .findFragmentById(R.id.myDataCategoryFragment);
        // Back does not finish the activity here; closing the screen is left to the fragment.
        fragment.closeScreen();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data_category);
        MyDataCategoryFragment fragment = (MyDataCategoryFragment) getSupportFragmentManager()
                .findFragmentById(R.id.myDataCategoryFragment);
        // The fragment comes from the layout set on the previous line, so this lookup must follow
        // setContentView; when no fragment is found, the extras are not passed on.
        if (fragment != null) {
            fragment.setArguments(this.getIntent().getExtras());
        }

    }

    @Override
    public final void onPause() {
        ApplicationController.instance.getServiceRegistry().clearCurrentActivity();
        super.onPause();
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Registration happens after super.onResume, while onPause clears it before super.onPause.
        ApplicationController.instance.getServiceRegistry().setCurrentActivity(this);
    }
}
