package no.soldetec.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecTabActivity;

public class TracksActivity extends SoldetecTabActivity {

    /**
     * Tab host holding the GPX and KML track lists
     */
    public TabHost tabHost;

    /**
     * Instantiate the GPX and KML lists on the storage card
     * Adds one tab for each list
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracks);
        tabHost = getTabHost();
        Intent intent = new Intent(this, TrackListActivity.class);
        // The first entry must contain "gpx". TrackListActivity picks its folder from
        // fileExtensions[0] alone.
        intent.putExtra("fileExtensions", new String[]{"gpx"});
        TabHost.TabSpec gpxTabSpec = tabHost.newTabSpec("gpxTab").setIndicator("GPX").setContent(intent);
        tabHost.addTab(gpxTabSpec);

        intent = new Intent(this, TrackListActivity.class);
        // Each tab runs its own TrackListActivity with its own extensions. Any first entry without
        // "gpx" reads tracks/kml.
        intent.putExtra("fileExtensions", new String[]{"kml", "kmz"});
        TabHost.TabSpec kmlTabSpec = tabHost.newTabSpec("kmlTab").setIndicator("KML").setContent(intent);
        tabHost.addTab(kmlTabSpec);

        // The GPX tab is the one shown on open.
        tabHost.setCurrentTab(0);
    }
}
