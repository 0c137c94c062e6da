/*
 * Imports media files attached to already-known parent objects from the backend as a background
 * task. It posts one JSON read request, keeps only image, video or PDF records whose owner uuid is
 * a key in parentLocalIds, and fills the matching metadata form for each record. It then downloads
 * the file if it is not already on disk and inserts a point and registration, all inside one
 * database transaction. The counters processedCount, totalCount and totalBytes are written on the
 * background thread and read by onProgressUpdate to drive the progress bars. Callers set the
 * public fields (maps, directories, form, parentUuid, views, listener) before execute.
 */
package app.config;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Request;

import okhttp3.internal.connection.RealCall;

import app.map.GeoPoint;

import org.locationtech.jts.geom.Coordinate;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.internal.http.RealResponseBody;

import app.markers.Poi;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.Field;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveRecord;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;

import projection.Projection;

import app.storage2.PointDao;
import app.storage2.RegistrationsDao;

import app.sync.SyncState;

import app.theme2.MapColors;

import app.gpx.ExportCallback;

import okhttp3.MediaType;

import geo.utm.GridConverter;
import geo.utm.UtmCoordinate;

import org.locationtech.jts.io.WKTReader;

/**
 * Returns null from doInBackground on success, otherwise a user-facing error message that
 * onPostExecute shows and passes to the listener.
 */
public final class MediaImportTask extends AsyncTask<Void, Integer, String> {
  /**
   * These views are updated only when countBar is non-null, except errorText, which is used
   * whenever an error message is returned.
   */
  public TextView percentText;
  public TextView countText;
  public ProgressBar countBar;
  public ProgressBar sizeBar;
  public TextView errorText;


  public ExportCallback listener;
  /**
   * Set after filtering, so the count fraction covers only records that will actually be imported.
   */
  public int totalCount;
  /**
   * Counts only records whose registration insert returned a non-negative id.
   */
  public int processedCount;
  /**
   * Holds the size of the current record's file, not a running total; it becomes the maximum of
   * sizeBar.
   */
  public int totalBytes;
  /**
   * Maps owner uuid to a Long local id; records whose owner_uuid is not a key are dropped before
   * import.
   */
  public Hashtable parentLocalIds;
  /**
   * Maps owner uuid to the owner type string that is copied into the owner_type data field.
   */
  public Hashtable parentTypes;
  /**
   * Target folder for non-video files; videoDir receives names ending in mpg, .mpeg or .mp4.
   */
  public File mediaDir;
  public File videoDir;
  /**
   * Sent as the parent_object_uuid filter only when the server reports a version code of at least
   * 3018000.
   */
  public String parentUuid;
  /**
   * Used by applyFieldValue to look up file_path and list-selector fields, and its object type
   * selects the registrations DAO.
   */
  public Form form;


  /**
   * Runs on the UI thread before doInBackground, so the counter starts at zero for each run.
   */
  @Override
  public final void onPreExecute() {
    super.onPreExecute();
    if (countBar != null) {
      countBar.setVisibility(View.VISIBLE);
      countText.setTextColor(Color.BLACK);
    }
    processedCount = 0;
  }

  /**
   * Returns at the first failure with a message, so later records are not imported; reaching the
   * end returns null.
   */
  @Override
  public final String doInBackground(Void... params) {

    // Build the read request for the media records
    JsonFactory jfactory = new JsonFactory();

    // Produces {"start":0,"limit":999,"filter":{},"extraParams":[{"key":...,"value":...}]}, so at
    // most 999 records are requested.
    StringWriter stringWriter = new StringWriter();
    try {
      JsonGenerator jGenerator = jfactory.createGenerator(stringWriter);
      jGenerator.writeStartObject(); // {
      jGenerator.writeNumberField("start", 0);
      jGenerator.writeNumberField("limit", 999);
      jGenerator.writeObjectFieldStart("filter");
      jGenerator.writeEndObject();
      jGenerator.writeArrayFieldStart("extraParams");
      if (ApplicationController.instance.getServiceRegistry().versionInfo != null && ApplicationController.instance.getServiceRegistry().versionInfo.versionCode >= 3018000) {
        jGenerator.writeStartObject();
        jGenerator.writeStringField("key", "parent_object_uuid");
        jGenerator.writeStringField("value", parentUuid);
        jGenerator.writeEndObject();
      } else {
        jGenerator.writeStartObject();
        jGenerator.writeStringField("key", "parent_object_type");
        jGenerator.writeStringField("value", "digi_theme");
        jGenerator.writeEndObject();
      }
      jGenerator.writeEndArray();
      jGenerator.writeEndObject();
      // Closing the generator writes all buffered JSON into stringWriter before toString is read.
      jGenerator.close();
      jGenerator.flush();
    } catch (Exception e) {
      Log.e("ImportMediaAdaptiveTask", "Exception during creation of read request", e);
      stringWriter = null;
    }

    //Create httpclient
    OkHttpClient client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
    String uri = ApplicationController.instance.getServiceRegistry().backend;

    try {
      String payload = stringWriter.toString();
      RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);

      Request.Builder builder = new Request.Builder();
      Request httpRequest =
        builder.url(uri + "/WebServices/generic/Media.asmx/Read").addHeader("Content-Type", "application/json; UTF-8")
          .addHeader("gm_lang_code", "en")
          .addHeader("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId)
          .method("POST", requestBody).build();

      // The call is built directly and executed synchronously, which is acceptable here because
      // this runs on the background thread.
      RealCall call = new RealCall(client, httpRequest, false);
      Response httpResponse = call.execute();

      ObjectMapper mapper = new ObjectMapper();

      // check the response code
      int code = httpResponse.code();
      // Any non-200 status is parsed as an AdaptiveErrorResponse instead of the normal envelope.
      if (code == 200) {
        AdaptiveResponse readResponse = mapper.readValue(httpResponse.body().string(), AdaptiveResponse.class);
        boolean success = readResponse.getD().success;
        if (success) {
          // Get response objects
          List<AdaptiveRecord> records = readResponse.getD().getRecords();
          ListIterator<AdaptiveRecord> listIterator = records.listIterator();

          // Loop and remove records that are not media files or not belonging to a known parent uuid
          while (listIterator.hasNext()) {
            AdaptiveRecord next = listIterator.next();
            String mimeType = next.getAttributes().get("mime");
            if (mimeType != null && (mimeType.contains("image") || mimeType.contains("video") || mimeType.contains("pdf"))) {
              String parentUuid = next.getAttributes().get("owner_uuid");
              if (parentUuid == null || !parentLocalIds.containsKey(parentUuid)) {
                listIterator.remove();
              }
            } else {
              listIterator.remove();
            }
          }

          // Keep total count of remaining
          totalCount = records.size();
          publishProgress(processedCount, 0);

          //loop through the records and store them in the db
          try {
            // All inserts share one transaction; an early return or exception skips
            // setTransactionSuccessful, and the finally block still ends the transaction.
            ApplicationController.instance.getServiceRegistry().beginTransaction();
            Projection projection =
              ApplicationController.instance.getServiceRegistry().projection;
            PointDao poiDao = (PointDao) ApplicationController.instance.getServiceRegistry().getDao("points");

            RegistrationsDao registrationsDao =
              (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getDao(form.getObjtype());

            WKTReader reader = new WKTReader();
            // Remembers a field that has an "other" companion across attribute entries; when a
            // later entry's key equals that field's name, the entry's value is written to it and
            // the reference is cleared.
            Field otherFiled = null;

            for (AdaptiveRecord record : records) {
              String mimeType = record.getAttributes().get("mime");
              String tableType = record.get__type();
              // Keeps the text after the last dot of the type, e.g. "a.b.Media" gives "Media",
              // which names the form's table.
              String tableName = tableType.substring(tableType.lastIndexOf('.') + 1);

              /**get the correct empty form**/
              Form mediaForm = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName(tableName);
              // The form instance is reused for every record of the same table, so it is cleared
              // to keep values from the previous record out.
              mediaForm.clearContent();

              //loop through the values
              Poi mediaFeature = null;
              // Only keys that match a form field are applied; the_geom is not a form field and is
              // parsed into a point feature instead.
              for (Map.Entry<String, String> entry : record.getAttributes().entrySet()) {
                // check if the key is in the form - if so set the field value
                Field field = mediaForm.getField(entry.getKey());
                if (field != null) {
                  if (otherFiled != null && otherFiled.getName().equals(entry.getKey())) {
                    String value = entry.getValue();
                    otherFiled.setValueText(value);
                    otherFiled = null;
                  }
                  if (field.getOtherField() != null) {
                    otherFiled = field;
                  }
                  String value = entry.getValue();
                  applyFieldValue(value, field);
                } else if (entry.getKey().equals("the_geom")) {
                  String value = entry.getValue();
                  if (value != null) {
                    mediaFeature = createFeature(reader, mediaForm, value);
                  }
                }
              }

              // Any mime type other than the four listed keeps the .png extension.
              String extension = ".png";
              if (mimeType.equals("video/mpeg")) {
                extension = ".mpeg";
              } else if (mimeType.equals("video/mp4")) {
                extension = ".mp4";
              } else if (mimeType.equals("image/jpeg")) {
                extension = ".jpg";
              } else if (mimeType.equals("application/pdf")) {
                extension = ".pdf";
              }
              String name = mediaForm.getField("name").getValueText();
              String mediaUuid = mediaForm.getField("uuid").getValueText();
              String fileSize = mediaForm.getField("file_size").getValueText();

              // The stored file is named by media uuid plus extension, which overwrites the
              // file_path that applyFieldValue may have set from the name.
              String fileName = mediaUuid + extension;
              Field fileField = mediaForm.getField("file_path");
              fileField.setFilePath(fileName);
              // A null or non-numeric file_size makes parseInt throw, which the outer catch turns
              // into a generic error for the whole task.
              totalBytes = Integer.parseInt(fileSize);

              // Set parent local ids
              Field ownerUuidField = mediaForm.getDataField("owner_uuid");
              if (ownerUuidField != null && ownerUuidField.getValueText() != null) {
                Field localOwnerIdField = mediaForm.getDataField("owner_local_id");
                Field ownerTypeField = mediaForm.getDataField("owner_type");
                Long localOwnerId = (Long) parentLocalIds.get(ownerUuidField.getValueText());
                String ownerType = (String) parentTypes.get(ownerUuidField.getValueText());
                if (localOwnerId == null) {
                  Log.e("ImportMediaAdaptiveTask", "Parent local id is null for parent uuid: " +
                    ownerUuidField.getValueText() + " for file " + fileName);
                } else {
                  localOwnerIdField.setValueText("" + localOwnerId);
                }
                if (ownerType == null) {
                  Log.e("ImportMediaAdaptiveTask", "Owner type  is null for parent uuid: " +
                    ownerUuidField.getValueText() + " for file " + fileName);
                } else {
                  ownerTypeField.setValueText("" + ownerType);
                }
              }

              File file;
              File targetDir;
              // The folder is chosen from the name attribute's ending, while the file's extension
              // comes from the mime type.
              if (name.endsWith("mpg") || name.endsWith(".mpeg") || name.endsWith(".mp4")) {
                targetDir = videoDir;
              } else {
                targetDir = mediaDir;
              }
              file = new File(targetDir, fileName);
              // Stops the import if the resolved path would leave the target folder.
              if (!isInsideDir(targetDir, file)) {
                Log.e("ImportMediaAdaptiveTask", "Media file path outside media folder for file " + fileName);
                return "Feil ved lasting eller skriving av fil:\n" + name;
              }

              // Try to download file and store in file system
              if (!file.exists()) {
                String url = ApplicationController.instance.getServiceRegistry().backend + "/WebServices/generic/Media.asmx/Download?uuid=" + mediaUuid;

                Request.Builder builder2 = new Request.Builder();
                Request httpRequestDownload =
                  builder2.url(url).addHeader("Content-Type", mimeType)
                    .addHeader("gm_lang_code", "en")
                    .addHeader("gm_session_id", (String) ApplicationController.instance.getSettingsStore().sessionId).build();

                // Allows up to five attempts; a failed write or a non-200 status each use one, and
                // cancelling the task ends the loop and leads to the error return below.
                int retry = 0;
                boolean success2 = false;
                while (!success2 && retry < 5 && !isCancelled()) {
                  RealCall call2 = new RealCall(client, httpRequestDownload, false);
                  Response response = call2.execute();

                  if (response.code() == 200) {
                    success2 = downloadToFile(file, response);
                    if (!success2) {
                      retry++;
                    }
                  } else {
                    Log.e("ImportMediaAdaptiveTask", "Failed to download media: " + response.body().string());

                    // try again a few times
                    retry++;
                  }
                }

                // Show error if unsuccessful after retry
                if (!success2) {
                  return "Feil ved lasting eller skriving av fil:\n" + name;
                }
              }
              // A point is inserted only when the form has a parent_object_type field whose value
              // is not digi_theme_column; otherwise the registration is stored without a point id.
              Field parentObjectIdField = mediaForm.getField("parent_object_type");

              // check if the resource has a geometry
              if (mediaFeature != null && parentObjectIdField != null && !"digi_theme_column".equals(parentObjectIdField.getValueText())) {
                //insert media feature
                long pointId;

                mediaFeature.name = mediaForm.getDialogTitle();
                // A negative point id skips the registration, and the record is left uncounted,
                // which onPostExecute then shows in red.
                pointId = poiDao.insert(mediaFeature);
                if (pointId >= 0) {
                  long registrationId =
                    registrationsDao.insertRegistration(mediaForm, pointId, true, mediaUuid);

                  if (registrationId >= 0) {
                    processedCount++;
                    publishProgress(processedCount, 0);
                  }
                }

              } else {
                long registrationId = registrationsDao.insertRegistration(mediaForm, null, true, mediaUuid);
                if (registrationId >= 0) {
                  processedCount++;
                  publishProgress(processedCount, 0);
                }
              }
            }
            ApplicationController.instance.getServiceRegistry().setTransactionSuccessful();
          } finally {
            ApplicationController.instance.getServiceRegistry().endTransaction();
          }

        } else {
          // get and display the error string
          AdaptiveException adaptiveException = readResponse.getD().getException();
          Log.e("ImportMediaAdaptiveTask", "Retrieval of session token from server failed with code " +
            adaptiveException.getCode()
            + " and msg " + adaptiveException.getMsg());
          Log.e("ImportMediaAdaptiveTask", "Retrieval of session token from server failed with exception " +
            adaptiveException.getException());
          return "Nedlasting av mediafiler feilet:\n" +
            "Code" + adaptiveException.getCode() + "\n " +
            "Message" + adaptiveException.getMsg() + "\n" +
            "Exception:" + adaptiveException.getException();
        }

      } else {
        AdaptiveErrorResponse errorResponse = mapper.readValue(httpResponse.body().string(), AdaptiveErrorResponse.class);
        Log.e("ImportMediaAdaptiveTask", "Session request failed with message:" +
          errorResponse.getMessage());
        Log.e("ImportMediaAdaptiveTask", "Session request failed with exceptiontype:" +
          errorResponse.getExceptionType());
        Log.e("ImportMediaAdaptiveTask", "Session request failed with stack trace: " +
          errorResponse.getStackTrace());
        return "Feil ved kall til tjeneste for mediafiler\n" +
          " Code: " + code + "\n" +
          " Exception: " + errorResponse.getExceptionType() + "\n" +
          " Message: " + errorResponse.getMessage();
      }
    } catch (Exception e) {
      Log.e("ImportMediaAdaptiveTask", "Exception during Adaptive read transaction", e);
      return "Feil oppsto i app under nedlasting:\n Exception " + e.getClass().getName();
    }

    return null;
  }

  /**
   * Turns a WKT string, optionally prefixed as "SRID=code;", into a point marked as already on the
   * server, or returns null when the EPSG code is unsupported or parsing fails.
   */
  public static Poi createFeature(WKTReader reader, Form form, String value) {
    Poi poi = null;
    try {
      // Check EPSG code
      String code = null;
      // For "SRID=4326;POINT(10 59)" the code becomes "4326" and the value becomes "POINT(10 59)";
      // without ";" the form's source EPSG is used.
      if (value.contains(";")) {
        code = value.substring(value.indexOf('=') + 1, value.indexOf(';'));
        value = value.substring(value.indexOf(';') + 1, value.lastIndexOf(')') + 1);
      }
      Integer epsg = form.getSourceEPSG();
      if (code != null && code.length() > 0) {
        epsg = Integer.parseInt(code);
      }

      // Everything before POINT is discarded; if POINT is absent, indexOf returns -1, substring
      // throws, and the catch returns null.
      int indexOf = value.indexOf("POINT");
      String pointWkt = value.substring(indexOf);
      // Read the point coordinate from the WKT element
      Coordinate latlon = reader.read(pointWkt).getCoordinate();
      GeoPoint geoPointLatLon = null;

      // Create geopoint from WGS84 or UTM coords
      if (epsg == 4326) {
        // EPSG 4326 is WGS84 longitude/latitude; y is passed before x.
        geoPointLatLon = new GeoPoint(latlon.y, latlon.x);
      } else if ((epsg >= 32629 && epsg <= 32636) || (epsg >= 25829 && epsg <= 25836)) {
        int zone;
        if (epsg >= 32629 && epsg <= 32636) {
          zone = epsg % 32600;
        } else {
          zone = epsg % 25800;
        }
        UtmCoordinate utmCoord = new UtmCoordinate(latlon.y, latlon.x, 'Z', zone);
        geoPointLatLon = GridConverter.toLatLon(utmCoord, 11);
      }

      if (geoPointLatLon != null) {
        // Create poi
        poi = new Poi(form.getTitle(), form.getTableName(), geoPointLatLon);

        poi.refreshLocation();

        // Set elevation
        poi.locationInfo.coordinate.z = latlon.z;
        poi.state = SyncState.ON_SERVER;

      } else {
        Log.e("ImportMediaAdaptiveTask", "Could not read geometry. EPSG " +
          form.getSourceEPSG() + " is not supported");
      }

    } catch (Exception e) {
      Log.e("ImportMediaAdaptiveTask", "Exception during read of WKT geometry: " + value +
        " for form " + form.getName(), e);
      poi = null;
    }

    return poi;
  }

  /**
   * Canonical paths resolve ".." and links, and the trailing separator stops "/media2/x" from
   * matching a base of "/media"; a null dir is compared against the current directory.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = (dir != null ? dir : new File("")).getCanonicalPath();
    String path = file.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.startsWith(prefix);
  }

  /**
   * Streams the body in 100K chunks and publishes the running byte count with each chunk; it
   * returns true only when the end of the stream is reached without an exception.
   */
  public final boolean downloadToFile(File file, Response response) {
    FileOutputStream outstream = null;
    boolean downloadResult = false;
    try {
      outstream = new FileOutputStream(file);

      RealResponseBody body = (RealResponseBody) response.body();

      InputStream inputStream = body.source().inputStream();
      byte[] readBuffer = new byte[100 * 1024]; // 100K buffer
      int totalCnt = 0;
      int length = 0;
      while (length > -1) {
        length = inputStream.read(readBuffer);
        totalCnt += length;
        publishProgress(processedCount, totalCnt);
        if (length > 0) {
          outstream.write(readBuffer, 0, length);
        }
      }
      downloadResult = true;
    } catch (Exception e) {
      Log.e("ImportMediaAdaptiveTask", "Exception while downloading file and storing to file", e);

    } finally {
      if (outstream != null) {
        try {
          outstream.close();
        } catch (Exception e) {
          // ignore
        }
      }
      // A partial file is removed so that the file.exists check in doInBackground does not skip it
      // on a later run.
      if (!downloadResult) {
        file.delete();
      }
    }

    return downloadResult;
  }


  /**
   * Converts one server string into the field's value according to its input type; a null value
   * resets the boolean, the text and the list index.
   */
  public final void applyFieldValue(String value, Field field) {
    if (value != null) {
      Field.InputType type = field.getInputType();
      switch (type) {
        case text:
          String text = value.trim();
          // For the name field, the task's form file_path is set from the name's ending, and
          // control then falls through so the text value is also stored.
          if (field.getName().equals("name")) {
            // check filename extension and set/locate correct path for file
            Field fileField = form.getField("file_path");
            if (text.endsWith(".mpg") || text.endsWith(".mpeg") || text.endsWith(".mp4")) {
              fileField.setFilePath(new File(videoDir, text).getAbsolutePath());
            } else {
              fileField.setFilePath(new File(mediaDir, text).getAbsolutePath());
            }
            // no break: the text value is set as well
          }
        case numeric:
        case url:
        case image:
          field.setValueText(value.trim());
          break;
        case date:
        case date_edit:
          // Keeps only the text between the first '(' and the first ')', e.g.
          // "/Date(1500000000000)/" gives "1500000000000".
          field.setValueText(value.substring(value.indexOf('(') + 1, value.indexOf(')')));
          break;
        case list_text:
        case list:
          text = value.trim();
          // The list index is looked up from the title text, and the title itself is kept as the
          // text value.
          field.setValueListIndex(field.titleToListIndex(text));
          field.setValueText(text);
          break;
        case editable_list:
          try {
            // The codelist depends on the selector field's current choice; for a nochoice selector
            // the index is shifted down by one, so index 3 selects codelist entry 2.
            if (field.getListSelectorField() != null) {
              // we need to map the corresponding field and set the codelist before we can lookup code of the entered text
              Field folderField = form.getField(field.getListSelectorField());
              Codelist folderCodelist = MetadataModel.getInstance().getCodelist(folderField.getCodelistName());
              if (folderField.isNochoice()) {
                int listSelectorIndex = folderField.getValueListIndex();
                String codelistName = folderCodelist.getSelectorCodelistFromIndex(listSelectorIndex - 1);
                field.setCodelistName(codelistName);
              } else {
                int listSelectorIndex = folderField.getValueListIndex();
                String codelistName = folderCodelist.getSelectorCodelistFromIndex(listSelectorIndex);
                field.setCodelistName(codelistName);
              }
            }

            // The value must be an integer code; any parse or lookup failure is logged and leaves
            // the field unchanged.
            int code = Integer.parseInt(value.trim());
            int listIndex = field.codeToListIndex(code);
            String title = field.listIndexToTitle(listIndex);

            field.setValueListIndex(listIndex);
            field.setValueText(title);
          } catch (Exception ex) {
            Log.e("ImportMediaAdaptiveTask", "Failed for field " + field.getName() + " and text " + value.trim(), ex);
          }
          break;
        case check_required:
        case check:
          // Only the exact strings "true" and "false" set a boolean; anything else stores null.
          if (value.trim().equals("true")) {
            field.setValueBoolean(true);
          } else if (value.trim().equals("false")) {
            field.setValueBoolean(false);
          } else field.setValueBoolean(null);
          break;
        // ACL values are ignored.
        case acl:
          break;
      }
    } else {
      field.setValueBoolean(null);
      field.setValueText(null);
      field.setValueListIndex(field.getListNullIndex());
    }
  }


  /**
   * progress[0] is the processed record count and progress[1] is the bytes read for the current
   * file; for example, 512000 of 1024000 shows "50 %".
   */
  @Override
  public final void onProgressUpdate(Integer[] progress) {
    super.onProgressUpdate(progress);
    if (countBar != null) {
      if (countBar.getMax() != totalCount) {
        countBar.setMax(totalCount);
      }
      if (sizeBar.getMax() != totalBytes) {
        sizeBar.setMax(totalBytes);
      }
      String fraction = progress[0] + "/" + totalCount;
      countText.setText(fraction);
      countBar.setProgress(progress[0]);
      String percent = Math.round((double) progress[1] / totalBytes * 100.0) + " %";
      percentText.setText(percent);
      sizeBar.setProgress(progress[1]);
    }
  }


  /**
   * Colors the count red when fewer records were stored than found, shows any error, and notifies
   * the listener once, clearing it so it cannot be called again.
   */
  @Override
  public final void onPostExecute(String s) {
    super.onPostExecute(s);
    // Check total and processed count and change colors or show error
    if (countBar != null) {
      if (countBar.getProgress() < countBar.getMax()) {
        countText.setTextColor(MapColors.red);
      } else {
        countText.setTextColor(MapColors.darkGreen);
      }
    }
    if (s != null) {
      errorText.setVisibility(View.VISIBLE);
      errorText.setText(s);
    }
    if (listener != null) {
      listener.onExportFinished(this, s == null, s);
      listener = null;
    }
  }
}
