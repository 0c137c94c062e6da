/*
 * Handles the buttons of the POI export and import screen, and mode chooses the action. Mode 0
 * opens a directory chooser and mode 2 opens a file chooser, each starting at the path typed in
 * the activity. Mode 1 exports the POIs of the poi_form table to a .gpx file through an
 * ExportPoisTask. Any other mode reads waypoints from a .gpx file into the activity's points
 * layer. Every branch reads the activity's pathView text, and the export and import branches also
 * read and may rewrite fileNameView.
 */
package app.search;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.bottomappbar.b_2;
import com.google.android.material.internal.OwnerDialogCallback;
import com.google.android.material.navigation.j_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.callbacks.ActionCallback;
import app.gpx.ExportPoisTask;
import app.dravetra.GeoFileUtils;
import app.markers.Poi;
import app.selection.AlertDialogBuilder;
import app.ui.listeners.FileChooserBuilder;
import gpx.parser.GpxParser;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.ExportPoisActivity;

public final class ExportPoisClickHandler implements View.OnClickListener {

   public final ExportPoisActivity activity;
   /**
    * Selects the onClick branch: 0 and 2 open choosers, 1 exports, and any other value imports.
    */
   public int mode;

   public ExportPoisClickHandler(ExportPoisActivity activity) {
      // With no mode given, the handler opens the directory chooser.
      this(activity, 0);
   }

   public ExportPoisClickHandler(ExportPoisActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public ExportPoisClickHandler(ExportPoisActivity activity, Object unused) {
      // The second argument is ignored, and this overload always selects mode 2, the file chooser.
      this(activity, 2);
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         String path = this.activity.pathView.getText().toString();
         File directory = new File(path);
         if(!directory.exists()) {
            // The folder is created first so the chooser's initial path names an existing folder;
            // the result of mkdirs is not checked.
            directory.mkdirs();
         }

         FileChooserBuilder chooser = new FileChooserBuilder(this.activity);
         chooser.titleResId = R.string.title_choose_directory;
         chooser.positiveResId = R.string.choose;
         chooser.negativeResId = R.string.cancel;
         chooser.setDirectoryMode();
         chooser.setInitialPath(directory.getAbsolutePath());
         chooser.callback = new OwnerDialogCallback(this, 9);
         chooser.build();
         chooser.show();
         break;
      }
      case 1: {
         String path = this.activity.pathView.getText().toString();
         File directory = new File(path);
         // A failed mkdirs only shows a toast and execution goes on, so the missing folder then
         // shows up when the file is created below.
         if(!directory.exists() && !directory.mkdirs()) {
            Toast.makeText(this.activity, R.string.could_not_create_directory, Toast.LENGTH_LONG).show();
         }

         String fileName = this.activity.fileNameView.getText().toString();
         if(fileName.trim().length() == 0) {
            Toast.makeText(this.activity, R.string.specify_gpx_file, Toast.LENGTH_LONG).show();
            return;
         }

         // A name without a dot gets ".gpx" appended and written back to the field, so "trip"
         // becomes "trip.gpx". A name with a dot only has to contain ".gpx" in any case, so
         // "trip.txt" is rejected while "a.GPX" and "a.gpx.bak" pass.
         if(fileName.indexOf('.') == -1) {
            fileName = fileName.concat(".gpx");
            this.activity.fileNameView.setText(fileName);
         } else if(!fileName.toLowerCase().contains(".gpx")) {
            Toast.makeText(this.activity, R.string.specify_gpx_file, Toast.LENGTH_LONG).show();
            return;
         }

         File exportFile = new File(directory, fileName);
         // An existing file is handed to the task as it is, and only a missing one is created
         // here.
         if(!exportFile.exists()) {
            try {
               exportFile.createNewFile();
            } catch (IOException e) {
               Toast.makeText(this.activity, R.string.could_not_create_file, Toast.LENGTH_LONG).show();
               return;
            }
         }

         // Only POIs of the form stored under table poi_form are exported, because the task filter
         // reads datatable LIKE '<that form's table name>'.
         Form form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName("poi_form");
         ActionCallback callback = new ActionCallback(this.activity);
         ExportPoisTask task = new ExportPoisTask();
         task.filter = null;
         task.outputFile = exportFile;
         task.listener = callback;
         task.filter = "datatable LIKE '" + form.getTableName() + "'";
         task.progressBar = null;
         task.statusText = null;
         task.execute(new Void[0]);
         break;
      }
      case 2: {
         String path = this.activity.pathView.getText().toString();
         File directory = new File(path);
         if(!directory.exists()) {
            directory.mkdirs();
         }

         FileChooserBuilder chooser = new FileChooserBuilder(this.activity);
         chooser.titleResId = R.string.title_choose_file;
         chooser.positiveResId = R.string.choose;
         chooser.negativeResId = R.string.cancel;
         chooser.setInitialPath(directory.getAbsolutePath());
         chooser.callback = new j_2(this, 10);
         chooser.build();
         chooser.show();
         break;
      }
      default:
         // Same name rules as the export branch; the ".gpx" check ignores case, so "TRIP.GPX"
         // passes.
         if(this.activity.fileNameView.getText().toString().trim().length() == 0) {
            Toast.makeText(this.activity, R.string.specify_gpx_file, Toast.LENGTH_LONG).show();
            return;
         }

         // A name without any dot gets ".gpx" appended in the field itself, and the check below
         // reads the field again, so "trip" passes as "trip.gpx".
         if(!this.activity.fileNameView.getText().toString().contains(".")) {
            this.activity.fileNameView.setText(this.activity.fileNameView.getText() + ".gpx");
         }

         if(!this.activity.fileNameView.getText().toString().toLowerCase().contains(".gpx")) {
            Toast.makeText(this.activity, R.string.specify_gpx_file, Toast.LENGTH_LONG).show();
            return;
         }

         // The path text is used as the parent folder of the file name, with or without a
         // trailing separator, e.g. "dir" and "trip.gpx".
         File gpxFile = new File(this.activity.pathView.getText().toString(), this.activity.fileNameView.getText().toString());
         if(gpxFile.exists()) {
            GpxParser parser = (GpxParser)GeoFileUtils.parseFileWithHandler(gpxFile, new GpxParser());
            ArrayList waypoints;
            // A failed parse and a parser with no waypoint list both lead to the could-not-parse
            // dialog, while an empty list gets its own toast.
            if(parser != null) {
               waypoints = parser.getWaypoints();
            } else {
               waypoints = null;
            }

            if(waypoints == null) {
               String message = this.activity.getResources().getString(R.string.could_not_Parse_gpx);
               GeoFileUtils.showTextDialog(this.activity, message);
            } else if(waypoints.size() == 0) {
               Toast.makeText(this.activity, R.string.no_waypoints_in_file, Toast.LENGTH_LONG).show();
            } else {
               int failedCount = 0;
               Iterator iterator = waypoints.iterator();

               // Null entries are counted and skipped, and every other waypoint has its location
               // refreshed before it is inserted into the activity's points layer.
               while(iterator.hasNext()) {
                  Poi poi = (Poi)iterator.next();
                  if(poi != null) {
                     poi.refreshLocation();
                     this.activity.pointsLayer.insert(poi);
                  } else {
                     ++failedCount;
                  }
               }

               // The failure toast comes first, followed by the dialog with the imported total.
               if(failedCount > 0) {
                  Toast.makeText(this.activity, failedCount + " POIs failed, please send us the gpx file", Toast.LENGTH_LONG).show();
               }

               AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity);
               // The count excludes skipped entries. With 10 waypoints of which 2 are null, this
               // reports 8 after warning that 2 failed.
               dialog.setMessage(this.activity.getResources().getString(R.string.numberOfImportedPois) + " " + (waypoints.size() - failedCount));
               // The result dialog cannot be closed by the back button or an outside touch, so the
               // user has to press OK.
               dialog.cancelable = false;
               dialog.canceledOnTouchOutside = false;
               dialog.setPositiveButton(R.string.ok);
               dialog.callback = new b_2(this, 17);
               dialog.show();
            }
         } else {
            // Import needs an existing file, and a name that does not exist under the typed path
            // only shows a toast.
            Toast.makeText(this.activity, R.string.file_not_found, Toast.LENGTH_LONG).show();
         }
      }

   }
}
