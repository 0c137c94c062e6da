/*
 * Imports on a background thread in two passes. The first pass reads every form's file so that the
 * total row count is known. The second pass fills the form with one row at a time, inserts it and
 * publishes the percent done. The progress bar is set on the UI thread, and the listener hears the
 * outcome once every row is handled. metadata, inputDir, imagesDir, listener and progressBar must
 * be set before execute.
 */
package app.gpx;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import app.storage2.RegistrationsDao;
import dates.DateParser;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;

/**
 * Imports registrations from a registration folder: for each registration form, the file
 * "<table name>.json" holds a JSON array of registrations, each an object of field name → value
 * text. Values are set through Field.setValue (list titles or codes, "Ja"/"Nei", ISO dates); image
 * values name files in the folder, which are copied to imagesDir. The rows are stored without a
 * geometry. The listener gets the result when all files are read.
 */
public final class ImportRegistrationsTask extends AsyncTask<Void, Integer, Void> {
    public int processedCount;
    public int failedCount;
    public int importedCount;
    public MetadataModel metadata;
    public File inputDir;
    public File imagesDir;
    public ExportCallback listener;
    public ProgressBar progressBar;

    @Override
    protected final Void doInBackground(Void... params) {
        ArrayList<Form> forms = metadata.getRegistrationForms();
        ArrayList<JSONArray> contents = new ArrayList<>();
        int total = 0;
        for (Form form : forms) {
            File file = new File(inputDir, form.getTableName() + ".json");
            JSONArray registrations = readRegistrations(file);
            contents.add(registrations);
            // A missing file is not a failure, but an unreadable one counts once, whatever it
            // held.
            if (registrations != null) total += registrations.length();
            else if (file.exists()) failedCount++;
        }
        DateParser dateParser = new DateParser();
        for (int i = 0; i < forms.size(); i++) {
            JSONArray registrations = contents.get(i);
            if (registrations == null) continue;
            Form form = forms.get(i);
            RegistrationsDao dao = RegistrationsDao.getDao(form.getTableName());
            for (int j = 0; j < registrations.length(); j++) {
                processedCount++;
                try {
                    JSONObject values = registrations.getJSONObject(j);
                    // Clears the values left by the previous row, so a field that this row omits
                    // is not inherited.
                    form.clearContent();
                    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                        String name = keys.next();
                        Field field = form.getField(name);
                        // Names that are not fields of the form, and JSON nulls, are skipped and
                        // leave the field empty.
                        if (field == null || values.isNull(name)) continue;
                        String text = values.getString(name);
                        if (field.getInputType() == Field.InputType.image) {
                            // The image is copied under the same name before its value is set, and
                            // a failed copy fails the whole row.
                            copyFile(new File(inputDir, text), new File(imagesDir, text));
                        }
                        field.setValue(text, dateParser, imagesDir);
                    }
                    // A result of -1 or below means the row was not stored.
                    if (dao.insertRegistration(form, null, false, null) > -1) {
                        importedCount++;
                    } else {
                        failedCount++;
                    }
                } catch (Exception e) {
                    Log.e("ImportRegistrations", "Could not import registration " + j + " of " + form.getTableName(), e);
                    failedCount++;
                }
                // Integer percent: with 40 rows in all, the 10th gives 10 * 100 / 40 = 25. total
                // is positive here because this line only runs for a row.
                publishProgress(processedCount * 100 / total);
            }
            // Leaves the shared form empty after its last row.
            form.clearContent();
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        progressBar.setProgress(progress[0]);
    }

    @Override
    protected final void onPostExecute(Void result) {
        // Success only when nothing failed, and then the message is null. Otherwise, 2 failures
        // after 10 processed rows give "2 av 10 registreringer kunne ikke importeres".
        listener.onExportFinished(this, failedCount == 0,
                failedCount == 0 ? null : failedCount + " av " + processedCount + " registreringer kunne ikke importeres");
    }

    /**
     * The registrations of one form, or null when the folder has no file for it or it can't be read.
     */
    private static JSONArray readRegistrations(File file) {
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and read may return fewer bytes, so the
            // loop runs until the buffer is full or the stream ends. Only the bytes read are
            // decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("ImportRegistrations", "Could not read " + file.getAbsolutePath(), e);
            return null;
        }
    }

    private static void copyFile(File source, File target) throws java.io.IOException {
        // A missing source is ignored, and an existing target is never overwritten.
        if (!source.exists() || target.exists()) return;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
