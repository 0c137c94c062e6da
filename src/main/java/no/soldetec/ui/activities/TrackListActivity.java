package no.soldetec.ui.activities;

import app.selection.AlertDialogBuilder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.track.TrackInfo;

import app.background.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

import app.list.TrackListAdapter;

import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecListActivity;

import app.callback2.CallbackDispatcher;

/**
 * Shows the list of tracks
 * houses tracklist.xml
 */
public class TrackListActivity extends SoldetecListActivity {
    /**
     * Array storing all the track details in temporary form
     */
    public final ArrayList<TrackInfo> tracks = new ArrayList<TrackInfo>();


    /**
     * Array for the file extensions supported
     */
    public String[] fileExtensions;

    /**
     * Selected track, kept in the preferences
     */
    public String selectedTrack = "";

    /**
     * Folder to store the tracks in
     */
    public File directory;

    /**
     * Adapter to show the tracks as rows in the list
     */
    public TrackListAdapter adapter;

    /**
     * Background task started on resume and cancelled on pause
     */
    public BackgroundTask loadTask = new BackgroundTask(this);


    /**
     * Menu string array of operations to effect on the tracks
     */
    public String[] menuItems = null;

    /**
     * Sets up the reference to the list of tracks
     * Instantiates the track adapter
     * Instantiates the button to delete all tracks
     * Instantiates the menu items
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracklist);
        try {
            // Any failure in this block, such as a missing or empty "fileExtensions" extra, is
            // only printed. The rest of the setup is then skipped and the screen is left partly
            // built.
            File path = Environment.getExternalStorageDirectory();
            Intent intent = getIntent();

            fileExtensions = intent.getStringArrayExtra("fileExtensions");
            // Only the first extension decides the folder. Anything whose first entry does not
            // contain "gpx", for example {"kml", "kmz"}, goes to tracks/kml.
            if (fileExtensions[0].contains("gpx")) {
                directory = new File(path, "Norgeskart/tracks/gpx");
            } else {
                directory = new File(path, "Norgeskart/tracks/kml");
            }
            TextView empty = (TextView) findViewById(android.R.id.empty);
            // The empty-list text names the folder being read, for example "<message>
            // /sdcard/Norgeskart/tracks/gpx".
            empty.setText(getResources().getString(R.string.track_list_no_items_message) + " " + directory.getAbsolutePath());

            TrackListAdapter trackAdapter = new TrackListAdapter();
            trackAdapter.context = this;
            // The adapter shares this list instance, which is why tracks is final. onResume clears
            // it and the load refills it in place, instead of assigning a new list.
            trackAdapter.items = tracks;
            adapter = trackAdapter;
            setListAdapter(trackAdapter);
            Button deletebutton = (Button) findViewById(R.id.tracklist_deleteall);
            deletebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(R.string.track_list_alert_title);
                    String[] strings = getResources().getStringArray(R.array.track_list_alert_msg);
                    // The message is built as strings[0] + first extension + strings[1], so
                    // track_list_alert_msg needs at least two entries.
                    String msg = strings[0] + fileExtensions[0] + strings[1];
                    AlertDialogBuilder dialog = new AlertDialogBuilder(TrackListActivity.this);
                    dialog.title = title;
                    dialog.message = msg;
                    // No single track is passed, because the dialog covers every track in the
                    // folder.
                    dialog.setCallback(new CallbackDispatcher(16, TrackListActivity.this, null));
                    dialog.show();
                }
            });
            menuItems = getResources().getStringArray(R.array.tracklist_menu);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A row was selected!
     * Bring up an overlay dialog to let the user choose an operation
     * to perform on the track
     */
    @Override
    public final void onListItemClick(ListView l, View v, int position,
                                   long id) {
        // position indexes tracks, the list the adapter shows.
        TrackInfo track = tracks.get(position);
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.title = "Velg operasjon for: " + track.file.getName();
        dialog.setItems(menuItems);
        dialog.itemsCallback(new CallbackDispatcher(15, this, track));
        dialog.show();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Stops a load still running so it does not fill the list after the screen has gone to
            // the background.
            loadTask.cancel(true);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("track", selectedTrack);
            // commit() writes synchronously, so the saved track is on disk before the activity is
            // left.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // Falls back to "" when no track has been saved yet.
            selectedTrack = settings.getString("track", "");

            // The list is emptied before a new load starts, so each resume shows one fresh set of
            // rows instead of appending to the old ones.
            tracks.clear();

            // A new task is created on every resume, not reused from the field, and onPause
            // cancels it again.
            loadTask = new BackgroundTask(this);
            loadTask.execute();

            // The result is always RESULT_CANCELED. This screen reports nothing back to its
            // caller.
            setResult(RESULT_CANCELED);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
