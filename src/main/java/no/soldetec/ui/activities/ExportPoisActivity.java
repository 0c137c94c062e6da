/*
 * Shows a target folder path and four buttons, each wired to an ExportPoisClickHandler built with
 * a different second argument. onCreate fills pathView with a default folder under external
 * storage, and a folder picked under request code 0 replaces it. The "points" provider is fetched
 * once in onCreate. The activity tracks itself and sets itself in the service registry in
 * onResume, and clears the registry in onPause.
 */
package no.soldetec.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.lifecycle.ActivityTracker;

import app.search.ExportPoisClickHandler;

import java.io.File;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;

import app.storage2.PointDao;

public class ExportPoisActivity extends SoldetecFragmentActivity {
	public TextView pathView;
	public EditText fileNameView;
	public PointDao pointsLayer;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
     
		// Only request code 0 is handled; a missing Intent or Uri shows no_directory_selected and
		// keeps the earlier path.
		if (requestCode == 0) { 
          if (data != null) {
			 // The user picked a folder, get it
             Uri uri = data.getData();
             if (uri != null) {
	            String path = uri.getPath();
	            // The trailing slash matches the default path from onCreate; for example, a Uri
	            // path "/tree/a" is shown as "/tree/a/".
	            pathView.setText(path + "/");
             } else {
				Toast.makeText(this, R.string.no_directory_selected, Toast.LENGTH_LONG).show();
            }
          } else {
			Toast.makeText(this, R.string.no_directory_selected, Toast.LENGTH_LONG).show();            
          }
       }
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gpx_export_import);

		pathView = findViewById(R.id.path);
		fileNameView = findViewById(R.id.fileName);
		
		Button directoryButton = findViewById(R.id.directoryButton);
		directoryButton.setOnClickListener(new ExportPoisClickHandler(this));

		
		Button writeGpxFileButton = findViewById(R.id.fileButton);
		writeGpxFileButton.setOnClickListener(new ExportPoisClickHandler(this, null));
		
		Button exportGPXFileButton = findViewById(R.id.exportGPXButton);
		exportGPXFileButton.setOnClickListener(new ExportPoisClickHandler(this, 1));

		Button importGPXFileButton = findViewById(R.id.importGPXButton);
		importGPXFileButton.setOnClickListener(new ExportPoisClickHandler(this, 3));

		// The "points" provider is cast to PointDao, so anything else registered under that key
		// throws ClassCastException here.
		pointsLayer = (PointDao) ApplicationController.instance.getServiceRegistry().getProvider("points");

		// Default folder: the poi_storage_dir string resolved under the external storage root.
		File sdPath = Environment.getExternalStorageDirectory();
        File selectedDir = new File(sdPath, this.getResources().getString(R.string.poi_storage_dir));
        
		pathView.setText(selectedDir.getAbsolutePath() + "/");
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
