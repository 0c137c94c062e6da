package app.upload;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.config.WriteMode;

import app.gpx.ExportCallback;

import app.map.TileScheme;

import app.dialog.MapSaveListener;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

import no.soldetec.data.model.metadata.Form;
import no.soldetec.norgeskart.R;

import app.storage2.RegistrationsDao;

import com.google.android.gms.common.internal.Preconditions;

/** Wrapper for Android logger that prefixes logged messages; also handles own map upload results. */
public final class UploadLogger implements ExportCallback {
    
    /**
     * In the logging role, tag and prefix hold Strings. In the upload-callback role,
     * onExportFinished casts tag to WriteMode, prefix to Form and target to MapSaveListener.
     */
    public Object tag;
    public Object prefix;
    public Object target;
    public int logLevel; // log level, or an EPSG code when used as upload callback
    
    /**
	 * Constructs a logger with a specified tag constant. Optional prefix
	 * modifiers are added inside square braces, and the prefix modifiers will
	 * be comma separated. The lowest level loggable for the tag is used as
	 * log level.
	 *
	 * @param tag log tag
	 * @param prefixElements optional prefix modifiers
	 */
    public UploadLogger(String tag, String... prefixElements) {
        String prefixContent;
        
        // Generate prefix line
        if (prefixElements.length == 0) {
            prefixContent = "";
        } else {
            StringBuilder modifiers = new StringBuilder();
            modifiers.append('[');
            for (String element : prefixElements) {
                // Commas go only between elements: ("a", "b") gives "[a,b] ", and no elements give
                // an empty prefix.
                if (modifiers.length() > 1) modifiers.append(",");
                modifiers.append(element);
            }
            modifiers.append("] ");
            prefixContent = modifiers.toString();
        }
        
        this.prefix = prefixContent;
        this.tag = tag;
        
        // Setup info
        GmsLogger info;
        
        // The tag is checked before Log.isLoggable receives it below; tags of 24 or more
        // characters fail here.
        Preconditions.checkArgument(tag.length() <= 23, "tag \"%s\" is longer than the %d character maximum", tag, 23);
        
        // Info
        info = new GmsLogger(tag, null);
        this.target = info;
        
        // Pick lowest log level
        int begin = Log.VERBOSE;
        int end = Log.ASSERT;
        // Scans upward from VERBOSE and keeps the first level the tag allows. If none is loggable,
        // the loop ends at ASSERT + 1, and logFormatted never writes.
        int logLevel = begin;
        
        while (logLevel <= end)
            if (Log.isLoggable((String)this.tag, logLevel)) break;
            else ++logLevel;
        
        this.logLevel = logLevel;
    }
    
    /**
     * Arguments land by position, not by name: info goes to tag, tag to prefix, and prefixContent
     * to target. onExportFinished reads these fields by their casts.
     */
    public UploadLogger(int logLevel, String prefixContent, String tag, String info) {
        this.tag = info;
        this.prefix = tag;
        this.target = prefixContent;
        this.logLevel = logLevel;
    }
    
    public UploadLogger() {}
    
    @Override
    public void onExportFinished(AsyncTask task, boolean success, String errorMessage) {
        Object subject = this.target;
        
        // On success, refresh and close the dialog
        if (success) {
            MapSaveListener metadataTarget = (MapSaveListener) subject;
            // The upload callback runs before the dialog is dismissed.
            metadataTarget.owner.callback.onDone();
            metadataTarget.owner.dismiss();
        } else {
            MapSaveListener exportTarget = (MapSaveListener) subject;
            Toast.makeText(exportTarget.owner.requireContext(), R.string.own_map_not_uploaded, Toast.LENGTH_SHORT).show();
            WriteMode writeMode = (WriteMode) this.tag;
            
            // Delete an inserted own map, or restore the fields of an edited one
            if (writeMode == WriteMode.INSERT) {
                Form form = (Form) this.prefix;
                RegistrationsDao.getDao("own_map").deleteByShapeId(form.getId());
            } else if (exportTarget.owner.editedMap != null && this.logLevel == exportTarget.owner.editedMap.srid) {
                Form form = (Form) this.prefix;
                
                // Layer name
                form.getField("title").setValueText(exportTarget.owner.editedMap.name);
                // Description
                form.getField("description").setValueText(exportTarget.owner.editedMap.username);
                // URL
                form.getField("url").setValueText(exportTarget.owner.editedMap.url);
                // Feature info / Legend URL
                form.getField("feature_info_url").setValueText(exportTarget.owner.editedMap.legend);
                // Opacity
                form.getField("alpha").setValueText("" + exportTarget.owner.editedMap.opacity);
                // EPSG
                form.getField("epsg").setValueText("" + this.logLevel);
                // Invalid flag
                form.getField("invalid").setValueBoolean(exportTarget.owner.editedMap.loaded);
                // Pick map type
                if (exportTarget.owner.selectedType == TileScheme.WMS) {
                    // map_type list index: WMS 0, WMTS 1, GOOGLE 2, any other scheme 3.
                    form.getField("map_type").setValueListIndex(0);
                } else if (exportTarget.owner.selectedType == TileScheme.WMTS) {
                    form.getField("map_type").setValueListIndex(1);
                } else if (exportTarget.owner.selectedType == TileScheme.GOOGLE) {
                    form.getField("map_type").setValueListIndex(2);
                } else {
                    form.getField("map_type").setValueListIndex(3);
                }
                // The flag is set before updateRegistration, so the saved row carries it.
                form.setReported(true);
                RegistrationsDao.getDao("own_map").updateRegistration(form);
            }
        }
    }
    
    /** Logs a formatted message at debug level, preceded by the prefix. */
    public void logFormatted(String message, Object... parts) {
        // Only VERBOSE or DEBUG pass; with logLevel at ASSERT + 1, nothing is written.
        if (this.logLevel <= Log.DEBUG) {
            String tag = (String) this.tag;
            String prefix = (String) this.prefix;
            // Formatting runs only when arguments are given, so a message with a literal % and no
            // parts is logged unchanged. Locale.US keeps number formatting independent of the
            // device locale.
            if (parts.length > 0) message = String.format(Locale.US, message, parts);
            Log.d(tag, prefix.concat(message));
        }
    }

}
