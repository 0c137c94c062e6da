/*
 * Handles the buttons of the registration import screen. Mode 0 opens a directory chooser at the
 * path typed in the activity, and any other mode imports that folder through an
 * ImportRegistrationsTask. The import starts only when the path is an existing directory and its
 * own name parses with the activity's date format. The task receives the metadata model, the
 * folder, an images folder under the app's external files directory, the activity's progress bar
 * and a callback bound to the activity.
 */
package app.search;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.navigation.j_2;

import java.io.File;
import java.util.Date;

import app.action.ActionCallback;
import app.gpx.ImportRegistrationsTask;
import app.ui.listeners.FileChooserBuilder;
import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.ImportRegistrationsActivity;

public final class ImportRegistrationsClickHandler implements View.OnClickListener {

   public final ImportRegistrationsActivity activity;
   /**
    * A value of 0 opens the chooser, and any other value runs the import.
    */
   public int mode;

   public ImportRegistrationsClickHandler(ImportRegistrationsActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public ImportRegistrationsClickHandler(ImportRegistrationsActivity activity) {
      // With no mode given, the handler opens the directory chooser.
      this(activity, 0);
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         String path = this.activity.pathView.getText().toString();
         File directory = new File(path);
         if(!directory.exists()) {
            directory.mkdirs();
         }

         FileChooserBuilder chooser = new FileChooserBuilder(this.activity);
         chooser.titleResId = R.string.title_choose_directory;
         chooser.positiveResId = R.string.choose;
         chooser.negativeResId = R.string.cancel;
         chooser.setDirectoryMode();
         chooser.setInitialPath(directory.getAbsolutePath());
         // The chooser reports back through a callback created with code 11.
         chooser.callback = new j_2(this, 11);
         chooser.build();
         chooser.show();
         break;
      }
      default: {
         String path = this.activity.pathView.getText().toString();
         File directory = new File(path);
         Date date = null;

         try {
            // Only the last path element is parsed, so the parent folders of the path may have any
            // names.
            date = this.activity.dateFormat.parse(directory.getName());
         } catch (Exception e) {
            // a folder whose name is not a date leaves date null
         }

         // Both conditions are required. A dated name that is not a folder, or a folder whose name
         // is not a date, gets a toast asking the user to choose a registration folder.
         if(directory.isDirectory() && date != null) {
            // The progress bar is shown before the external directory is checked, so when
            // getExternalFilesDir returns null no task starts and the bar stays visible.
            this.activity.progressBar.setVisibility(View.VISIBLE);
            File externalFilesDir = this.activity.getExternalFilesDir(null);
            if(externalFilesDir != null) {
               File imagesDir = new File(externalFilesDir, "images");
               if(!imagesDir.exists()) {
                  imagesDir.mkdirs();
               }

               MetadataModel metadata = ApplicationController.instance.getServiceRegistry().metadata;
               ProgressBar progressBar = this.activity.progressBar;
               ActionCallback callback = new ActionCallback(this.activity);
               ImportRegistrationsTask task = new ImportRegistrationsTask();
               // The counters start at zero for each new task.
               task.processedCount = 0;
               task.failedCount = 0;
               task.importedCount = 0;
               task.metadata = metadata;
               task.inputDir = directory;
               task.imagesDir = imagesDir;
               task.listener = callback;
               task.progressBar = progressBar;
               ApplicationController.instance.getServiceRegistry();
               task.execute(new Void[0]);
            }
         } else {
            Toast.makeText(this.activity, "Du må velge en registrerings katalog", Toast.LENGTH_LONG).show();
         }
      }
      }

   }
}
