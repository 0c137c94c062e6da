/*
 * Sends one family member to the registration server as JSON and turns the outcome into a success
 * flag plus a localized error message. Before calling execute, the caller sets either
 * familyMember, which sends its own values along with id, main-member flag and bedrift_id, or
 * nickName, yearOfBirth and friluftsraadUuid for a member without a FamilyMember object.
 * doInBackground builds the body, attaches the stored session id, POSTs it and reads the reply,
 * setting errorMessage on each failure path. onPostExecute then runs on the main thread and hands
 * the task, the result and errorMessage to callback.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.storage.FamilyMember;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import app.gpx.ExportCallback;
import app.layers2.LayerConfig;
import app.dravetra.AppUtil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

/**
 * Async task that sends a new or an existing family member to the registration server.
 */
public final class AddFamilyMemberTask extends AsyncTask<Void, Void, Boolean> 
{
	/**
	 * Set only on failure paths, so it stays null after a successful send; onPostExecute passes it
	 * on unchanged.
	 */
	public String errorMessage;
	/**
	 * These three are read only when familyMember is null; otherwise the member's own nickname,
	 * year of birth and friluftsraadUuid are sent.
	 */
	public String nickName;
	public String yearOfBirth;
	public String friluftsraadUuid;
	/**
	 * When non-null, the request also carries id, is_main_familymember and bedrift_id, which the
	 * three plain fields cannot supply.
	 */
	public FamilyMember familyMember;
	/**
	 * Optional: when null, the result and message are computed but not delivered anywhere.
	 */
	public ExportCallback callback;
	
	/**
	 * Execute.
	 */
	@Override
	public final Boolean doInBackground(Void... executeParams) {
		// Both branches below post to this same endpoint; only the body differs.
		final String url = "https://api.example/WebServices/garvetor/FamilyMembers.asmx/Create";
		final JsonFactory jsonFactory = new JsonFactory();
    	final StringWriter jsonWriter;
		final JsonGenerator jsonGenerator;
		okhttp3.Response response;
		ObjectMapper responseMapper;
		int responseCode;
		okhttp3.ResponseBody responseBody;
		
		try {
			// Credentials are loaded first because their userUuid becomes parent_user_uuid in
			// either branch.
			final GarveTorCredentials credentials = GarveTorCredentialsDao.getInstance().loadCredentials();
			jsonWriter = new StringWriter();
			jsonGenerator = jsonFactory.createGenerator(jsonWriter);
			// Resulting shape: {"data":{"gender":"","nick_name":...,"parent_user_uuid":...,...}},
			// with every member field nested under "data".
			jsonGenerator.writeStartObject();    // Start root object
			jsonGenerator.writeObjectFieldStart("data");    // Start data object
			if (familyMember != null) {
				jsonGenerator.writeNumberField("id", familyMember.userId);
				// gender is always sent as an empty string, in this branch and the other.
				jsonGenerator.writeStringField("gender", "");
				jsonGenerator.writeStringField("nick_name", familyMember.nickname);
				jsonGenerator.writeStringField("parent_user_uuid", credentials.userUuid);
				jsonGenerator.writeStringField("selected_friluftsraad_uuid", familyMember.friluftsraadUuid);
				jsonGenerator.writeStringField("yearofbirth", familyMember.yearOfBirth);
				jsonGenerator.writeBooleanField("is_main_familymember", familyMember.mainMember);
				// Null bedrift_id if there is no bedrift
				if (familyMember.bedriftId == null || familyMember.bedriftId == 0)
					jsonGenerator.writeNullField("bedrift_id");
				else
					jsonGenerator.writeNumberField("bedrift_id", familyMember.bedriftId);
			}
			else {
				jsonGenerator.writeStringField("gender", "");
				jsonGenerator.writeStringField("nick_name", nickName);
				jsonGenerator.writeStringField("parent_user_uuid", credentials.userUuid);
				jsonGenerator.writeStringField("selected_friluftsraad_uuid", friluftsraadUuid);
				jsonGenerator.writeStringField("yearofbirth", yearOfBirth);
			}
			// Closes "data"; the second writeEndObject closes the root, matching the two starts
			// above.
			jsonGenerator.writeEndObject();
			jsonGenerator.writeEndObject();    // End root object

			// Closing the generator writes its buffered output into jsonWriter, so toString below
			// returns the complete document.
			jsonGenerator.close();	
			jsonGenerator.flush();
			final okhttp3.OkHttpClient okHttpClient;
	        
            // Android 7.1 and older get a separately created client
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // On these versions each run builds its own client from the registry's sync state;
                // newer versions take theirs from getClient.
                okHttpClient = LoginUtility.createClient(ApplicationController.instance.getServiceRegistry().syncState, 10, true);
            }
            else {
            	okHttpClient = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
            }
            
            final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            final String sessionToken;
        	
			// Header - session id parameter
        	sessionToken = LayerConfig.getGarvetorSessionId();
        	// Checked after the body is built but before any request: with no session id, no
        	// network call is made, and the message depends on connectivity, the no-session text
        	// when online and the network text when offline.
        	if (sessionToken == null) {
        		if (AppUtil.isNetworkConnected()) 
        			errorMessage = ApplicationController.instance.getResources().getString (R.string.garvetor_no_session_error_msg);
        		else
        			errorMessage = ApplicationController.instance.getResources().getString (R.string.garvetor_network_error_msg);
        		return false;
        	}
            
            builder.header ("gm_session_id", sessionToken);
			// Header - Content type
        	builder.header ("Content-Type", "application/json; UTF-8");
			// Header - Language
	        builder.header ("gm_lang_code", "en");
	        final String fullJson = jsonWriter.toString();
            builder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), fullJson));
            
            final okhttp3.Request request = builder.build();
            // Runs synchronously on the background thread; a network failure throws IOException
            // and lands in the catch below.
            response = new okhttp3.internal.connection.RealCall(okHttpClient, request, false).execute();
            responseMapper = new ObjectMapper();
            responseCode = response.code();
            responseBody = response.body();
            // Any status other than 200 is a failure: the body is read as an
            // AdaptiveErrorResponse, its details are logged, and the user only sees the generic
            // server message.
            if (responseCode != 200) {
            	final AdaptiveErrorResponse adaptiveErrorResponse = responseMapper.readValue(responseBody.string(), AdaptiveErrorResponse.class);
                Log.e ("GarveTorAddMemberTask", "Session request failed with message:" + adaptiveErrorResponse.getMessage());
                Log.e ("GarveTorAddMemberTask", "Session request failed with exceptiontype:" + adaptiveErrorResponse.getExceptionType());
                Log.e ("GarveTorAddMemberTask", "Session request failed with stack trace: " + adaptiveErrorResponse.getStackTrace());
        		errorMessage = ApplicationController.instance.getResources().getString (R.string.garvetor_server_error_msg);
        		return false;
            } 
            else {
            	// A 200 reply still has to report success in its content; a body that is not valid
            	// JSON makes Jackson throw an IOException subtype, handled by the catch below.
            	final AdaptiveResponse adaptiveResponse = responseMapper.readValue(responseBody.string(), AdaptiveResponse.class);
            	if (!adaptiveResponse.content.success) { 
            		// User already exists?
                    final AdaptiveException exception = adaptiveResponse.getD().getException();
                    // The null checks send a missing exception or code to the unknown-error
                    // message instead of failing; only the exact code USER_EXISTS gets its own
                    // text.
                    if (exception != null && exception.getCode() != null && exception.getCode().equals("USER_EXISTS")) {
                		errorMessage = ApplicationController.instance.getResources().getString (R.string.garvetor_user_exists);
                	} else {
                		errorMessage = ApplicationController.instance.getResources().getString (R.string.garvetor_unknown_error_msg);
                	}
                    return false;
            	}
            }
			// Reached only when the status is 200 and the server reported success.
			return true;
		} catch (IOException e2) {
			// Covers JSON building, the network call and response parsing alike, so each of these
			// gives the same application-error message.
			errorMessage = ApplicationController.instance.getResources().getString (R.string.garvetor_app_error_msg);
		}
	    return false;
	}
	
	@Override
	public final void onPostExecute (final Boolean taskSuccess) {
		// Runs on the main thread; passing this lets the callback read the task's fields alongside
		// the result.
		if (callback != null)
			callback.onExportFinished (this, taskSuccess, errorMessage);
	}
}
