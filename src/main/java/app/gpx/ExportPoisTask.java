/*
 * Builds a GPX 1.1 document in memory from the rows of the poi_form table, narrowed by filter, and
 * writes it to outputFile on a background thread. Each cursor row becomes one wpt element with lat
 * and lon attributes and a name child. It also gets desc and type children when those values are
 * non-empty, and the type text comes from the form's drawing-code codelist. A progress count is
 * posted after each row to the progress bar and status text. onPostExecute then reports success or
 * failure to the listener once. The public fields are read directly, so they must be set before
 * execute().
 */
package app.gpx;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.codelist.Codelist;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.storage2.RegistrationsDao;

/**
 * Export point registrations to a GPX file. The output file, an optional filter and the
 * progress views are set on the task's fields before it is executed.
 */
public final class ExportPoisTask extends AsyncTask<Void, Integer, Void> {
    public File outputFile;
    public ProgressBar progressBar;
    public TextView statusText;
    public String filter;
    public ExportCallback listener;
    /**
     * Set only in the catch block of doInBackground and read on the main thread in onPostExecute,
     * so it stays false unless building or writing threw.
     */
    private boolean exportFailed;

    @Override
    public final Void doInBackground(Void... params) {
        RegistrationsDao dao = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao("poi_form");

        Codelist categoryCodelist = ApplicationController.instance.getServiceRegistry().formRegistry.getFormFromTableName("poi_form").getDrawingCodeCodelist();

        // The filter string is handed to the DAO as the query condition; the cursor is closed in
        // the finally block whether or not the export succeeds.
        Cursor cursor = dao.createCursorQueryWith(filter, null);
        // Counts rows already turned into waypoints, so the published progress runs 1, 2, … n for
        // n rows.
        int counter = 0;

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();

            Element gpxElement = doc.createElement("gpx");
            doc.appendChild(gpxElement);
            addAttribute(doc, gpxElement, "xmlns", "http://www.topografix.com/GPX/1/1");
            addAttribute(doc, gpxElement, "creator", "Norgeskart - www.vendor.example");
            addAttribute(doc, gpxElement, "version", "1.1");
            addAttribute(doc, gpxElement, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            addAttribute(doc, gpxElement, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");

            // Column indexes are looked up on the first row and reused for later rows; -1 means
            // not looked up yet, and getColumnIndex also returns -1 for a missing column, so the
            // lookup then repeats on each row.
            int longitudeColIdx = -1;
            int nameColIdx = -1;
            int descriptionColIdx = -1;
            int categoryColIdx = -1;
            // An empty cursor makes moveToFirst return false, so the loop is skipped and a gpx
            // element with no wpt children is still written.
            for (boolean moreRows = cursor.moveToFirst(); moreRows; moreRows = cursor.moveToNext()) {
                Element wptElement = doc.createElement("wpt");
                gpxElement.appendChild(wptElement);

                // Longitude is read from the column right after latitude
                if (longitudeColIdx == -1)
                    longitudeColIdx = cursor.getColumnIndex("latitude");
                double lat = cursor.getDouble(longitudeColIdx);
                double lng = cursor.getDouble(longitudeColIdx+1);
                // The string concatenation uses Double.toString, so 59.91 becomes "59.91" but a
                // very small value such as 0.00001 becomes "1.0E-5".
                addAttribute(doc, wptElement, "lat", lat + "");
                addAttribute(doc, wptElement, "lon", lng + "");

                if (nameColIdx == -1) {
                    nameColIdx = cursor.getColumnIndex("poi_name");
                }
                Element name = doc.createElement("name");
                name.appendChild(doc.createTextNode(cursor.getString(nameColIdx)));
                wptElement.appendChild(name);

                if (descriptionColIdx == -1)
                    descriptionColIdx = cursor.getColumnIndex("poi_description");
                String desc = cursor.getString(descriptionColIdx);
                if (desc != null && desc.length() > 0) {
                    Element description = doc.createElement("desc");
                    description.appendChild(doc.createTextNode(desc));
                    wptElement.appendChild(description);
                }

                if (categoryColIdx == -1)
                    categoryColIdx = cursor.getColumnIndex("poi_category");
                // The stored integer code is mapped to the codelist's external value; a null or
                // empty result leaves the waypoint without a type element.
                String cat = categoryCodelist.getExternalValueFromCode(cursor.getInt(categoryColIdx));
                if (cat != null && cat.length() > 0) {
                    Element category = doc.createElement("type");
                    category.appendChild(doc.createTextNode(cat));
                    wptElement.appendChild(category);
                }

                // Pre-increment makes the first row report 1, so the last value equals the number
                // of waypoints written.
                publishProgress(++counter);
            }

            // A Transformer created without a stylesheet copies the DOM to the file unchanged, and
            // this write only happens after every row has been added.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(outputFile);
            transformer.transform(source, result);

        } catch (Exception exc) {
            // Any exception from parser setup, cursor reads or the file write ends up here and is
            // logged; it turns the result into a failure.
            Log.e("ExportPoisTask", "Exception while creating waypoints elements", exc);
            exportFailed = true;
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Creates the attribute through the document and attaches it, replacing an existing attribute
     * of the same name. Names such as "xmlns:xsi" are passed to createAttribute and used exactly
     * as written.
     */
    public static void addAttribute(Document doc, Element element, String name, String value) {
        Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        element.setAttributeNode(attr);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            // Success is reported as false if doInBackground logged an exception. The
            // listener is cleared so it is called at most once.
            listener.onExportFinished(this, !exportFailed, null);
            listener = null;
        }
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressBar != null) {
            // values[0] is the count from publishProgress; with a bar max of 10 the status text
            // after the third row reads "3/10". statusText is only touched when progressBar is
            // set, so both views must be given together.
            progressBar.setProgress(values[0]);
            String txtProgress = values[0] + "/" + progressBar.getMax();
            statusText.setText(txtProgress);
        }
    }
}
