/*
 * Shows a registrations folder path, a progress bar and two buttons, both handled by
 * ImportRegistrationsClickHandler; one gets only this activity and the other also gets 1. The path
 * starts as registrationPath under external storage, without the trailing slash the POI export
 * screen adds. onResume tracks the activity and sets it in the service registry, and onPause
 * clears it again.
 */
package no.soldetec.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.lifecycle.ActivityTracker;

import app.search.ImportRegistrationsClickHandler;

import java.io.File;
import java.text.SimpleDateFormat;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

public class ImportRegistrationsActivity extends SoldetecFragmentActivity {
	public TextView pathView;
	public ProgressBar progressBar;
	
	@SuppressLint("SimpleDateFormat")
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_registrations);

		pathView = (TextView) findViewById(R.id.path);

		Button directoryButton = findViewById(R.id.directoryButton);
		directoryButton.setOnClickListener(new ImportRegistrationsClickHandler(this));
		
		Button importRegistrationsFileButton = findViewById(R.id.importRegistrationsButton);
		importRegistrationsFileButton.setOnClickListener(new ImportRegistrationsClickHandler(this, 1));


		File sdPath = Environment.getExternalStorageDirectory();
        File selectedDir = new File(sdPath, this.getResources().getString(R.string.registrationPath));
        
		// Shown without a trailing slash, unlike the POI export screen.
		pathView.setText(selectedDir.getAbsolutePath());
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		ApplicationController.instance.getServiceRegistry().clearActivity();
	}

	@Override
    public final void onResume() {
		super.onResume();
		ActivityTracker.getInstance().track(this);

    	ApplicationController.instance.getServiceRegistry().setActivity(this);
	}
}
