/*
 * Writes rows of a registration table to a GPX 1.1 file in the background, one wpt element per
 * row. The constructor can show a progress dialog, and its Ok button stays disabled until
 * onPostExecute enables it. doInBackground builds the XML document while publishing a running row
 * count for onProgressUpdate, then writes it to the content URI if one is given, otherwise to the
 * file name. A query of the points table decides whether anything is written and sets the progress
 * maximum. The rows written come from the registration cursor. Build and write errors are logged,
 * not rethrown, and the cursor and output handles are closed in every case.
 */
package export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.norgeskart.R;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.storage2.PointDao;
import app.storage2.RegistrationsDao;

public final class ExportPoisTask extends AsyncTask {
    /**
     * Registration table to export; "poi_form" writes name, description and type, while any other
     * table writes a name built from the form's title fields.
     */
    public final String table;
    public final boolean showProgress;
    public final String fileName;
    /**
     * When non-null, this takes precedence over fileName as the output target.
     */
    public final Uri uri;
    /**
     * SQL condition, or null for all rows; passed to the registration query and appended after
     * WHERE in the points query.
     */
    public final String filter;
    /**
     * Read by the Ok handler to decide whether to finish the activity; the constructor sets it to
     * false.
     */
    public final boolean cancelled;
    public final Activity activity;
    public OnExportDoneListener listener;

    public ArrayList points;
    /**
     * Created only when showProgress is true; every use is guarded by that flag.
     */
    public ProgressDialog progressDialog;

    /**
     * Uses setAttributeNode, which replaces any existing attribute of the same name on the
     * element.
     */
    public static void setAttribute(Document doc, Element element, String name, String value) {
        Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        element.setAttributeNode(attr);
    }

    @Override
    public final Object doInBackground(Object... params) {
        String whereClause = this.filter;
        PointDao ph = (PointDao) ApplicationController.instance.getServiceRegistry().getProvider("points");
        RegistrationsDao regDb = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getProvider(this.table);
        Form form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(this.table);
        ArrayList categories = ApplicationController.instance.getServiceRegistry().syncState.getCodelistEntries("category_poi");
        Cursor allPoi = null;
        Transformer transformer = null;
        Element gpxRoot = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Opened before the points query so that the finally block closes it on every path,
            // including the early return.
            allPoi = regDb.queryPointRecords(whereClause, null);
            if (whereClause == null) {
                this.points = ph.queryPoints("SELECT * FROM points", null);
            } else {
                this.points = ph.queryPoints("SELECT * FROM points WHERE " + whereClause, null);
            }

            // With no points, nothing is written and no file is produced, but onPostExecute still
            // runs.
            if (this.points == null || this.points.size() == 0) {
                return null;
            }
            if (this.showProgress) {
                this.progressDialog.setMax(this.points.size());
            }

            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.newDocument();

                // The root element must be attached before serialization, since the transformer
                // writes only what hangs off the document.
                gpxRoot = doc.createElement("gpx");
                doc.appendChild(gpxRoot);

                setAttribute(doc, gpxRoot, "xmlns", "http://www.topografix.com/GPX/1/1");
                setAttribute(doc, gpxRoot, "creator", "Trail Map - www.trailmap.example");
                setAttribute(doc, gpxRoot, "version", "1.1");
                setAttribute(doc, gpxRoot, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                setAttribute(doc, gpxRoot, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");

                // Column indexes are looked up once and reused for every row
                int nameCol = -1;
                int descCol = -1;
                int cathegoryCol = -1;
                int codeCol = -1;
                int customeCathegoryCol = -1;
                int latitudeCol = -1;
                int timeCol = -1;
                int userCreateDateCol = -1;

                // An empty cursor makes moveToFirst return false, so the document is written with
                // an empty gpx root.
                boolean hasNext = allPoi.moveToFirst();
                int count = 0;
                while (hasNext) {
                    // The waypoint is attached first and filled in afterwards, since DOM children
                    // can be added in either order.
                    Element wpt = doc.createElement("wpt");
                    gpxRoot.appendChild(wpt);

                    // Cached after the first row; later rows reuse the index.
                    if (latitudeCol == -1) {
                        latitudeCol = allPoi.getColumnIndex("latitude");
                    }

                    // Longitude and altitude follow the latitude column
                    double latitude = allPoi.getDouble(latitudeCol);
                    double longitude = allPoi.getDouble(latitudeCol +1);
                    double altitude = allPoi.getDouble(latitudeCol +2);
                    setAttribute(doc, wpt, "lat", latitude+"");
                    setAttribute(doc, wpt, "lon", longitude+"");

                    Element ele = doc.createElement("ele");
                    // The stored altitude is divided by 1000, so a stored 152300 is written as
                    // 152.3.
                    ele.appendChild( doc.createTextNode(altitude / 1000.0D+""));
                    wpt.appendChild(ele);

                    // user_create_date wins when it is positive, otherwise the timestamp column is
                    // used, and a value of zero or less omits the time element.
                    long timestamp = 0L;
                    // getColumnIndex returns -1 for a missing column, so the lookup repeats on
                    // each row and the value is skipped.
                    if (timeCol == -1) {
                        timeCol = allPoi.getColumnIndex("timestamp");
                    }
                    if (timeCol > -1 && !allPoi.isNull(timeCol)) {
                        timestamp = allPoi.getLong(timeCol);
                    }
                    if (userCreateDateCol == -1) {
                        userCreateDateCol = allPoi.getColumnIndex("user_create_date");
                    }
                    if (userCreateDateCol > -1 && !allPoi.isNull(userCreateDateCol)) {
                        long userCreateDateTimestamp = allPoi.getLong(userCreateDateCol);
                        if (userCreateDateTimestamp > 0) {
                            timestamp = userCreateDateTimestamp;
                        }
                    }
                    if (timestamp > 0) {
                        Element time = doc.createElement("time");
                        // Formats milliseconds since the epoch as an ISO 8601 UTC time with
                        // milliseconds and a literal Z suffix.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        time.appendChild( doc.createTextNode(df.format(new Date(timestamp ))));
                        wpt.appendChild(time);
                    }

                    if (this.table.equals("poi_form")) {
                        String desc;
                        if (nameCol == -1) {
                            nameCol = allPoi.getColumnIndex("poi_name");
                        }
                        // A null or empty name writes no name element.
                        String name = allPoi.getString(nameCol);
                        if (name != null && name.length() > 0) {
                            Element nameElement = doc.createElement("name");
                            nameElement.appendChild(doc.createTextNode(name));
                            wpt.appendChild(nameElement);
                        }
                        if (descCol == -1) {
                            descCol = allPoi.getColumnIndex("poi_description");
                        }
                        if ((desc = allPoi.getString(descCol)) != null && desc.length() > 0) {
                            Element descElement = doc.createElement("desc");
                            descElement.appendChild(doc.createTextNode(desc));
                            wpt.appendChild(descElement);
                        }
                        if (codeCol == -1) {
                            codeCol = allPoi.getColumnIndex("code");
                        }
                        if (cathegoryCol == -1) {
                            cathegoryCol = allPoi.getColumnIndex("poi_category");
                        }
                        if (customeCathegoryCol == -1) {
                            customeCathegoryCol = allPoi.getColumnIndex("custom_category");
                        }
                        // The code decides which categories entry, if any, supplies the type.
                        int code = allPoi.getInt(codeCol);
                        block11 : {
                            // When custom_category is set, the first entry whose code equals the
                            // row's code gives the type, code 90000 never matches, and with no
                            // match no type is written; poi_category is then not consulted.
                            if (!allPoi.isNull(customeCathegoryCol)) {
                                for (CodelistEntry entry : (ArrayList<CodelistEntry>)categories) {
                                    if (entry.getCode() != code || code == 90000) {
                                        continue;
                                    }
                                    Element typeElement = doc.createElement("type");
                                    typeElement.appendChild(doc.createTextNode(entry.getTitle()));
                                    wpt.appendChild(typeElement);
                                    break block11;
                                }
                                break block11;
                            }
                            // Otherwise poi_category is mapped through the form's drawing code
                            // codelist, and null, empty or "None" results write no type.
                            String cv = form.getDrawingCodeCodelist().getExternalValueFromCode(allPoi.getInt(cathegoryCol));
                            if (cv != null && cv.length() > 0 && !cv.equals("None")) {
                                Element typeElement = doc.createElement("type");
                                typeElement.appendChild(doc.createTextNode(cv  ));
                                wpt.appendChild(typeElement);
                            }
                        }
                    } else {
                        String fieldValue;
                        fieldValue = "";
                        // Joins the non-null title field values with single spaces, e.g. values
                        // North and Hut give the name North Hut.
                        for (Field field : form.getTitleFields()) {
                            // The column index is looked up again for every field on every row.
                            String value = allPoi.getString(allPoi.getColumnIndex(field.getName()));
                            if (value == null) {
                                continue;
                            }
                            if (fieldValue.length() > 0) {
                                fieldValue = fieldValue + " " ;
                            }
                            fieldValue = fieldValue + value;
                        }
                        if (fieldValue.length() > 0) {
                            Element nameElement = doc.createElement("name");
                            nameElement.appendChild(doc.createTextNode(fieldValue));
                            wpt.appendChild(nameElement);
                        }
                    }
                    count++;
                    // Delivers the running row count to onProgressUpdate on the UI thread.
                    publishProgress(new Integer[]{count});

                    hasNext = allPoi.moveToNext();
                }

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                transformer = transformerFactory.newTransformer();
                // Output is UTF-8 and indented.
                transformer.setOutputProperty("encoding", "UTF-8");
                transformer.setOutputProperty("indent", "yes");
                DOMSource source = new DOMSource(doc);
                StreamResult result = null;
                if (this.uri != null) {
                    // The content URI is opened in write mode through the application's content
                    // resolver.
                    parcelFileDescriptor = ApplicationController.instance.getApplicationContext().getContentResolver().openFileDescriptor(this.uri, "w");
                    fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                    result = new StreamResult(fileOutputStream);
                } else {
                    // Without a URI, the transformer writes to the path held in fileName.
                    result = new StreamResult(this.fileName);
                }
                transformer.transform(source, result);
            }
            catch (Exception e) {
                Log.e("ExportPoisTask", "Exception while creating waypoints elements",e);
            }
            return null;
        }
        finally {
            if (allPoi != null) {
                allPoi.close();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException ignored) {}
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                }
                catch (IOException ignored) {}
            }
        }
    }

    /**
     * Enables the Ok button so the user can close the dialog, then notifies the listener once and
     * clears it.
     */
    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        if (this.showProgress) {
            this.progressDialog.getButton(-1).setEnabled(true);
        }
        if (this.listener != null) {
            this.listener.onDone();
            this.listener = null;
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * values[0] is the number of rows written so far.
     */
    @Override
    public final void onProgressUpdate(Object... params) {
        Integer[] values = (Integer[]) params;
        super.onProgressUpdate(values);
        if (this.showProgress) {
            this.progressDialog.setProgress(values[0]);
        }
    }

    /**
     * Stores the export settings and, when showProgress is true, opens a dialog that cannot be
     * dismissed and can be closed only by its buttons.
     */
    public ExportPoisTask(FragmentActivity context, Uri uri, String fileName, String filter, boolean showProgress, OnExportDoneListener listener, String table) {
        this.uri = uri;
        this.fileName = fileName;
        this.activity = context;
        this.cancelled = false;
        this.showProgress = showProgress;
        this.listener = listener;
        this.filter = filter;
        this.table = table;

        if (showProgress) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setMessage(context.getResources().getString(R.string.export_pois_to_file_dialog));
            // The constructor with a null third argument produces mode 1, the Ok behaviour; the
            // Cancel listener uses mode 0.
            this.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new ExportDialogClickListener(this, null));
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ExportDialogClickListener(this));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // Dialog buttons exist only after show(), so the Ok button is disabled here, after the
            // dialog is shown.
            this.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }
}
