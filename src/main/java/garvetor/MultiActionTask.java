/*
 * Background task that does one of two jobs, chosen by its constructor. In mode 0 it hashes the
 * old and new passwords and posts them with the session id; on success onPostExecute stores the
 * new password and starts a LoginTask whose LoginCallback reports to the dialog, and on failure it
 * tells the dialog directly. In mode 1 it fetches and parses the KML of each live point service,
 * replaces the stored live points and their registrations, grows the LivePointCategory codelist
 * and its drawing rules, and then hands the names of failed services to the TrackListCallback and
 * refreshes the markers. The fields argument, payload and selectedPoint hold different things in
 * each mode.
 */
package garvetor;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import app.bratevel.ChangePasswordDialog;
import app.callback2.CallbackDispatcher;
import h9.KmlHandler;
import app.layers2.LayerConfig;
import app.markers.Poi;
import app.storage2.CodelistDao;
import app.storage2.DrawingRuleDao;
import app.storage2.LivePointService;
import app.storage2.LivePointServiceDao;
import app.storage2.PointDao;
import app.storage2.RegistrationsDao;
import util.StringUtils;
import export.TrackListCallback;
import app.dravetra.AppUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import no.soldetec.ApplicationController;
import no.soldetec.data.model.metadata.DrawingRule;
import no.soldetec.data.model.metadata.Form;
import no.soldetec.data.model.metadata.MetadataModel;
import no.soldetec.data.model.metadata.codelist.Codelist;
import no.soldetec.data.model.metadata.codelist.CodelistEntry;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.ChangePasswordRequest;
import no.soldetec.data.source.adaptive.LoginUtility;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Task that either changes the password (mode 0) or loads the live point layers (mode 1).
 */
public final class MultiActionTask extends AsyncTask<Void, Void, Object> {
	
	/**
	 * 0 changes the password and 1 loads the live layers; doInBackground and onPostExecute treat
	 * any value other than 0 as a layer load.
	 */
	public final int mode;
	/**
	 * Mode 0: the old password as a String. Mode 1: the TrackListCallback that receives the error
	 * list.
	 */
	public final Object argument;
	/**
	 * Mode 0: the new password as a String. Mode 1: an ArrayList<String> that collects the names
	 * of services that failed to load, filled in the background and read in onPostExecute.
	 */
	public final Serializable payload;
	/**
	 * Mode 0: the ChangePasswordDialog to notify. Mode 1: starts null and is set to the newly
	 * inserted Poi that matches the previously selected live point, so onPostExecute can redraw
	 * it.
	 */
	public Object selectedPoint;
	
    /**
     * Password change task
     * @param oldPassword
     * @param newPassword
     * @param selectedPoint dialog informed about the result
     */
    public MultiActionTask (final String oldPassword, final String newPassword, final ChangePasswordDialog selectedPoint) {
    	super();
    	this.mode = 0;
    	this.argument = oldPassword;
    	this.payload = newPassword;
    	this.selectedPoint = selectedPoint;
    }
    
    /**
     * Change password.
     * @return true if the server accepted the new password
     */
    private Boolean changePassword() {
    
    	// The token is sent without a null check; OkHttp rejects a null header value by throwing,
    	// and the catch below turns that into a false result.
    	final String token = LayerConfig.getGarvetorSessionId();
    	final String oldPassword = (String) argument;
    	final String newPassword = (String) payload;
    	boolean success = false;
    	try {
            // Change password call with hashed passwords
        	final ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        	// Only the SHA-512 hashes of both passwords go into the request body.
        	changePasswordRequest.setCurrentPass (LoginUtility.hashSha512(oldPassword));
        	changePasswordRequest.setNewPass (LoginUtility.hashSha512(newPassword));
        	final ObjectMapper mapper = new ObjectMapper();
	        final okhttp3.OkHttpClient okHttpClient;
	        final okhttp3.Request.Builder builder;
	        
            // Android 7.1 and older get a separately created client
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // Unlike the layer loader, both client paths here are given a null sync state.
                okHttpClient = LoginUtility.createClient(null, 10, true);
            }
            else {
            	okHttpClient = LoginUtility.getClient(null);
            }
        	final okhttp3.Response response;
            builder = new okhttp3.Request.Builder();
            builder.url("https://api.example/Webservices/generic/Authentication.asmx/ChangePass");
        	
        	// Header - session id parameter
        	builder.header ("gm_session_id", token);
        	// Content type
        	builder.header ("Content-Type", "application/json; UTF-8");
        	// Language
	        builder.header ("gm_lang_code", "en");
	        // The Jackson-serialized ChangePasswordRequest becomes the POST body.
	        final String fullJson = mapper.writeValueAsString(changePasswordRequest);
	                
            builder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), fullJson));
            final okhttp3.Request request = builder.build();

            // Synchronous call, allowed because this runs in doInBackground.
            response = new okhttp3.internal.connection.RealCall(okHttpClient, request, false).execute(); 
            final int responseCode = response.code();
	        // A non-200 status is logged and the response closed; success stays false.
	        if (responseCode != 200) {
	        	
	            // not OK
	            Log.e("LoginUtility", "Change password failed with code " + responseCode);
	            response.close();
	        }
	        else {
	        
	            // OK, response is good
	        	final AdaptiveResponse adaptiveResponse = mapper.readValue(response.body().string(), AdaptiveResponse.class);
	        		
	            // A 200 reply counts only when its d.success flag is true.
	            if (adaptiveResponse.getD().success){

	            	success = true;
	            }
	            else {
	            
	                // Password change not accepted
	                final AdaptiveException exception = adaptiveResponse.getD().getException();
	                // Server-side details are logged only when an exception object is present; the
	                // result is false either way.
	                if (exception != null) {
	                    // Exception from server
	                    final String code = exception.getCode();        		            
	                    final String msg = exception.getMsg();
	                    Log.e("LoginUtility", "Retrieval of session token from server failed with code " + code + " and msg " + msg);         		            
	                    final String exceptionText = exception.getException();
	                    Log.e("LoginUtility", "Retrieval of session token from server failed with exception " + exceptionText);                                  			
	                }
	            }
	        }        	
    	} catch (Exception e) {
            // Any exception, from networking, parsing or a null value, is logged and leaves
            // success false, so the dialog is told the change failed.
            Log.e("LoginUtility", "Change password failed with exception", e);
	    }
	
    	return success;
    }
    
    /**
     * Load the live point layers from the KML services.
     * Services that fail are added to the list of errors.
     * @return null
     */
    private Void loadGeomFiles() {
    	// Load the live point layers
    	final LivePointServiceDao livePointService = (LivePointServiceDao) ApplicationController.instance.getServiceRegistry().getService ("live_point_services");
    	// Every service in this list is fetched in turn; a failure in one does not stop the
    	// others.
    	final ArrayList<LivePointService> livePointServices = livePointService.queryServices("");
    	// One codelist instance is shared by all services: categories found in any feed are
    	// appended to it and it is saved once at the end.
    	final Codelist codelist = ApplicationController.instance.getServiceRegistry().metadata.getCodelist ("LivePointCategory");
    	final RegistrationsDao registrations = (RegistrationsDao) ApplicationController.instance.getServiceRegistry().getService ("live_point_form");
    	final PointDao pointDao = (PointDao) ApplicationController.instance.getServiceRegistry().getService ("points");
    	final Form form = ApplicationController.instance.getServiceRegistry().metadata.getFormFromTableName ("live_point_form");
    	// Only the first selected point is considered when restoring the selection.
    	final ArrayList<Poi> selectedPoints = pointDao.queryPoints ("SELECT * FROM points WHERE selected = 1", null);
    	final Poi selectedPoint;
    	final boolean isSelected;
    	final String selectedUri;
    	if (selectedPoints.size() > 0) {
    		selectedPoint = selectedPoints.get (0);
    	} else {
    		selectedPoint = null;
    	}
    	// The live points are deleted and reinserted below with new rows, so a selected live point
    	// is remembered by its name and its service URI (the form's fileUrl), and it is matched
    	// again after reinsertion.
    	if (selectedPoint != null && selectedPoint.description.equals ("live_point_form")) {
    		// Selected point is on the Live layer. Have to keep the item selected after overwriting the live layer.
    		// Find item with matching id registration
    		registrations.populateFormByShapeId (form, selectedPoint.id);
    		selectedUri = form.getDataField("fileUrl").getValueText();
    		form.getDataField ("id").getValueText();
    		isSelected = true;
    	}
    	else {
    		selectedUri = null;
    		isSelected = false;
    	}
    	
    	// Output format for UTC timestamps rewritten into local time in the point notes.
    	final org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern ("dd.MM.yyyy HH:mm:ss");
    	// Taken before any deletion so each new point can inherit the visibility of the old point
    	// with the same name and category.
    	final ArrayList<Poi> existingPoints = PointDao.getInstance().queryPoints ("SELECT * FROM points WHERE datatable=?", new String[] {"live_point_form"});
    	// Old live points and registrations are removed only once, when the first service parses
    	// successfully; if every service fails, the previous layer stays as it was.
    	boolean pointsCleared = false;
    	// Load each live point service
    	for (final LivePointService liveService : livePointServices) {
            CallbackDispatcher kmlResult;
            InputStream stream = null;
            try {
                final URL url = new URL(liveService.uri);
                // In debug builds the URL is opened a separate time just to log its first 85
                // lines; a failure there is only logged and does not affect the real load.
                if (AppUtil.isDebug()) {
                    // Write the start of the KML file to the log
                    try {
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                        String kml = "";
                        int lineCount = 0;
                        do {
                            kml = kml + "/n" + reader.readLine();
                        } while (++lineCount < 85);
                        reader.close();
                        Log.d(AppUtil.class.getSimpleName(), "KML:" + kml);
                    } catch (Exception e) {
                        Log.e(AppUtil.class.getSimpleName(), "Failed to read kml file");
                    }
                }
                // The parse opens its own fresh stream, independent of the debug read above.
                stream = url.openStream();
                final KmlHandler kmlHandler = new KmlHandler("live_point_form");
                final XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                try {
                    // Loading of external entities is turned off where the parser supports it; a
                    // parser that rejects these features is used as it is.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (final SAXException ignored) {
                    // Parser does not support these features
                }
                xmlReader.setContentHandler(kmlHandler);
                xmlReader.parse(new InputSource(stream));
                // payload carries the parsed points and owner the category keys; both are cast
                // back when read below.
                kmlResult = new CallbackDispatcher(3, 0);
                kmlResult.payload = kmlHandler.result.pendingPoints;
                kmlResult.owner = kmlHandler.names;
            } catch (Exception e) {
                // Any failure, from URL, I/O or SAX, leaves kmlResult null, so the service name is
                // recorded as an error.
                Log.e("KmlLoader", "Exception during handling of Live KML response", e);
                kmlResult = null;
            } finally {
                // The stream is closed whether or not parsing succeeded; errors on close are
                // ignored.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // Ignore close errors
                    }
                }
            }
            if (kmlResult == null)
            	// Add service to list of error messages
            	((ArrayList<String>) payload).add (liveService.name);
            else {
            	if (!pointsCleared) {
                	pointDao.deleteByDatatable("live_point_form");
                	registrations.deleteAll();
                	pointsCleared = true;
            	}
            	// Update codelist
            	for (final String codeKey : (ArrayList<String>) kmlResult.owner) {
            		// An unknown category key gets the code size plus 3000, so with 5 entries it
            		// becomes 3005. A key repeated in the list is added only once because the
            		// second lookup finds it.
            		if (codelist.getCodeFromExternalValue(codeKey) == null) {
            			// Need to add code
            			final CodelistEntry codelistEntry = new CodelistEntry();
        	            codelistEntry.setTitle (codeKey);
        	            codelistEntry.setCode (codelist.getEntries().size() + 3000);
        	            codelistEntry.setExternalValue (codeKey);
        	            codelist.addEntry (codelistEntry);
            		}
            	}
            	// Committed once after all new keys are added, before any point looks up its code.
            	codelist.commit();
            	// Add codelist to metadata model
            	MetadataModel.getInstance().addCodelist (codelist);
            	form.getField ("category").setCodelistName ("LivePointCategory");
            	final ArrayList<Poi> points = (ArrayList<Poi>) kmlResult.payload;
            	if (points != null)
            		for (final Poi point : points) {
            			// Cleared for each point so values from the previous point cannot carry
            			// over into this registration.
            			form.clearContent();
            			// Points at exactly (0,0) are skipped: they get no point row and no
            			// registration.
            			if (point.locationInfo.coordinate.x == 0.0 && point.locationInfo.coordinate.y == 0.0)
            				continue;
            			// Strip image URL from the value
            			final int startPosUrl = point.notes.indexOf ("<img");
            			if (startPosUrl > -1)
            			{
            				// The +1 keeps the closing ">" (or "/>") inside imgTag, so the whole tag is
            				// removed from the notes below.
            				final int closePos = point.notes.indexOf (">", startPosUrl);
            				final int endPos = closePos > -1 ? closePos + 1 : point.notes.length();
            				final String imgTag = point.notes.substring (startPosUrl, endPos);
            				// Attributes are split on single spaces and only the first one
            				// starting with src is used: the part from "http" on, with double
            				// quotes removed, becomes the image path, and a src without "http"
            				// sets nothing.
            				for (final String singleAttribute : imgTag.split (" ")) {
            					if (singleAttribute.startsWith ("src")) {
            						// This should be the url
            						final int httpPos = singleAttribute.indexOf("http");
            						if (httpPos > -1) {
            							final String imgUrl = singleAttribute.substring (httpPos).replace ("\"", "");
            							form.getGuiField ("image").setFilePath (imgUrl);
            						}
            						break;
            					}
            				}
            				// The whole tag is cut from the notes, whether or not a URL was found.
            				point.notes = point.notes.replace (imgTag, "").trim();
            			}
            			
                		// Convert the first UTC timestamp to local time
                		for (final String word : point.notes.split (" ")) {
                    		// The first word containing T, -, Z and : is taken as a UTC timestamp.
                    		// Its text before Z is parsed by Joda, moved to the device's default
                    		// zone, and written back in dd.MM.yyyy HH:mm:ss; later timestamps are
                    		// left as they are.
                    		if (word.contains("T") && word.contains("-") && word.contains("Z") && word.contains(":")) {
                        		final String dateStr = word.substring (0, word.indexOf("Z"));
                        		final org.joda.time.DateTime dt = new org.joda.time.DateTime(dateStr, org.joda.time.DateTimeZone.UTC);
                    		    final TimeZone tz = TimeZone.getDefault();
                    		    final org.joda.time.DateTime dtLocal = new org.joda.time.DateTime(dt, org.joda.time.DateTimeZone.forID(tz.getID()));
                        		point.notes = point.notes.replace (StringUtils.withSuffix (dateStr, "Z"), dtf.print(dtLocal));
                        		break;
                    		}
                    	}
                		// Find code value
                		point.order = codelist.getCodeFromExternalValue(point.label);
                		// Keep the visibility of an existing point, else use the stored setting
                		boolean found = false;
                		// An old point with the same name and category code keeps its visibility.
                		// Otherwise the preference key is the table name plus the code (for code
                		// 3005: "live_point_form3005"), and it defaults to visible.
                		for (final Poi existingPoint : existingPoints) {
                			if (existingPoint.name.equals (point.name) && existingPoint.order == point.order) {
                				point.visible = existingPoint.visible;
                				found = true;
                				break;
                			}
                		}
                		if (!found)
                			point.visible = ApplicationController.instance.preferences.getBoolean("live_point_form" + point.order, true);
                		// Check if style exists
                		if (MetadataModel.getInstance().getDrawingRule (point.order) == null) {
                			// Add style
                			final DrawingRule dr = new DrawingRule (point.order);
                			dr.setUseColorFromGeometry (true);
                			dr.setColor (point.iconName);
                			dr.setHeight (20);
                			dr.setWidth (20);
                			final DrawingRuleDao drawingRuleDao = (DrawingRuleDao) ApplicationController.instance.getServiceRegistry().getService ("drawingrule");
                			if(drawingRuleDao.database!=null) {

                				final ContentValues values = new ContentValues();
                				values.put("code", dr.getCode());
                				values.put("color", dr.getColor());
                				values.put("usecolorgeometry", dr.useColorFromGeomtry() == true ? 1 : 0);
                				values.put("drawable", dr.getDrawable());
                				values.put("fgcolor", dr.getFGColor());
                				values.put("fgdrawable", dr.getFgDrawable());
                				values.put("height",dr.getHeight());
                				values.put("width", dr.getWidth());
                				values.put("strokewidth", dr.getStrokewidth());
                				values.put("dasheffect", dr.getDasheffect());
                				drawingRuleDao.database.insert("drawingrule", null, values);
                			}

                			MetadataModel.getInstance().addDrawingRule (dr);
                			ApplicationController.instance.getServiceRegistry().getPoiDrawableProvider().drawMarker(point);
                		}
                		point.refreshLocation();
                		// selectedUri is non-null whenever isSelected is true, so this comparison
                		// is reached only with a remembered URI.
                		if (isSelected && selectedPoint.name.equals (point.name)
                				&& selectedUri.equals (liveService.uri)) {
                			// Sets the field rather than the local of the same name; onPostExecute
                			// reads it.
                			this.selectedPoint = point;
                		}
                		// The value returned by the point insert is stored in the form as its
                		// shape id, linking the registration to this point.
                		form.setShapeId (pointDao.insert (point));
                		
                		// Insert into registration table
                		form.getField("name").setValueText(point.name);
                		form.getField("description").setValueText(point.notes);
                		form.getField("category").setValueListIndex (codelist.getIndexOfCode (point.order));
                		form.getField("fileUrl").setValueText(liveService.uri);
                		registrations.insertRegistration(form, point.id, false, null);
                		// The name is rewritten from the form's dialog title only after the
                		// registration fields are set and inserted, and the point row is then
                		// updated to match.
                		point.name = form.getDialogTitle();
                		pointDao.update (point);
            		}
            }
    	}
    	// Codelist updated, insert in Metadata model
    	MetadataModel.getInstance().replaceCodelist(codelist);
    	// Replace form in metadata model
    	final Form legendForm = MetadataModel.getInstance().getFormFromTableName ("live_point_form");
    	legendForm.getField ("category").setCodelistName ("LivePointCategory");
    	legendForm.setDrawingCodeCodelist (codelist);
    	final Form legendSelForm = MetadataModel.getInstance().getSelectionFormFromTableName ("live_point_form");
    	legendSelForm.getField ("category").setCodelistName ("LivePointCategory");
    	legendSelForm.setDrawingCodeCodelist (codelist);
    	ApplicationController.instance.getServiceRegistry().metadata.replaceCodelist(codelist);
    	// Update codelist in DB
    	CodelistDao.getInstance().saveCodelist (codelist);
		// The result is unused; mode 1 reports through payload and selectedPoint instead.
		return null;    	
    }
    
    /**
     * Execute
     */
    @Override
    public final Object doInBackground(Void... executeParams) {
    	// Mode 0 returns a Boolean that is never null; any other mode returns null.
    	switch (mode) {
	    	case 0: 
	    		return changePassword();
	    	default:
	    		return loadGeomFiles();	    	
    	}
    }
    
    @Override
    public final void onCancelled() {
        switch (mode) {
	        case 1:
	        default:
	        	super.onCancelled();
	        	break;        
    	}
    }
    
    /**
     * Post execution
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
	        case 0:
	        	// The cast is sound because changePassword always returns a Boolean.
	        	final boolean success = (Boolean) result;
	            if (success) {
	            	// The new plain password is saved before the re-login because LoginTask is
	            	// built from the stored credentials; its LoginCallback then tells the dialog
	            	// the change succeeded.
	            	GarveTorCredentialsDao credentialsDao = (GarveTorCredentialsDao) ApplicationController.instance.getServiceRegistry().getService ("tellturcredentials");
	                GarveTorCredentials credentials = credentialsDao.loadCredentials();
	        		credentials.password = (String) payload;
	        		credentialsDao.saveCredentials (credentials);

                    final LoginTask loginTask = new LoginTask(credentials.username, credentials.password, new LoginCallback(this));
                    loginTask.execute(new Void[0]);
	            } else {
	                // Inform that password change failed
	    			final PasswordChangeListener listener = (PasswordChangeListener) selectedPoint;
	    			if (listener != null) {
	    				((ChangePasswordDialog) listener).onPasswordChanged (false);
	    			}
	            }
	        	break;
	    	default:
	            ((TrackListCallback) argument).onTracksLoaded ((ArrayList) payload);
				ApplicationController.instance.getServiceRegistry().markers.refresh();
				// Non-null only when a previously selected live point was found again among the
				// reinserted points.
				if (selectedPoint != null)
					// Special call to make sure that the selected geometry was loaded on the map as well
					ApplicationController.instance.getServiceRegistry().markers.updatePoi ((Poi) selectedPoint);
	    		break;
        }
    }
    
    @Override
    public final void onPreExecute() {
        // Mode 1 skips the super call; every other mode calls it.
        switch (mode) {
	    	case 1:
	    		break;
	        default:
	        	super.onPreExecute();
	        	break;
        }
    }
    
    /**
     * Live layer loader
     * @param callback
     */
    public MultiActionTask (final TrackListCallback callback) {
    	super();
    	this.mode = 1;
    	// Starts empty; loadGeomFiles appends a service name for each feed that fails.
    	this.payload = new ArrayList<String>();
    	this.selectedPoint = null;
    	this.argument = callback;
    }
}
