/*
 * Shows graphs for one track as tabs in a tab strip linked to a NoSwipeViewPager. The track comes
 * from the launching intent's "selectedTrack" path and "shapeId" extras. These are copied into a
 * TrackGraphViewModel before its loadTrack result is observed through an ObserverDispatcher. The
 * activity registers itself as the service registry's current activity during onCreate.
 */
package no.soldetec.ui.activities;

import android.os.Bundle;
import androidx.lifecycle.ViewModelProvider;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelStoreOwner;

import com.astuetz.PagerSlidingTabStrip;

import app.search.TrackGraphPagerAdapter;
import app.search.TrackGraphViewModel;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecActionBarActivity;
import no.soldetec.ui.views.NoSwipeViewPager;

import app.brivimex.ObserverDispatcher;

public class TrackGraphActivity extends SoldetecActionBarActivity {
    public NoSwipeViewPager viewPager;
    public TrackGraphViewModel viewModel;
    public TrackGraphPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_viewpager_no_swipe);

        viewPager = (NoSwipeViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TrackGraphPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
        tabs.setViewPager(viewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarActionbar);
        toolbar.setTitle(R.string.menu_title_display_track_info);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon behaves like the system back key.
                onBackPressed();
            }
        });


        // Restores the selected tab from the "tab" key, using tab 0 when the key is absent;
        // passing false jumps to that page without the scroll animation.
        if (savedInstanceState != null) {
            int tab = savedInstanceState.getInt("tab", 0);
            viewPager.setCurrentItem(tab, false);
        }

        // The ViewModel is scoped to this activity's ViewModelStore, so the same instance is
        // returned when the activity is recreated after a configuration change such as rotation.
        viewModel = new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) this).get(TrackGraphViewModel.class);
        String selectedTrack = getIntent().getStringExtra("selectedTrack");
        // The id is -1 when the intent carries no "shapeId" extra.
        long shapeId = getIntent().getLongExtra("shapeId", -1l);
        ApplicationController.instance.getServiceRegistry().setCurrentActivity(this);

        // The path and id are set before loadTrack is called; the result is observed with this
        // activity as lifecycle owner, so updates stop once it is destroyed.
        viewModel.gpxPath = selectedTrack;
        viewModel.trackId = shapeId;
        viewModel.loadTrack().observe(this, new ObserverDispatcher(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
