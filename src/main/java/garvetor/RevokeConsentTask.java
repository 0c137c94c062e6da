/*
 * Revokes the user's email consent on the server off the main thread, using the session id that
 * the login flow stored in LayerConfig. doInBackground writes a small JSON body naming the consent
 * category and version, posts it with the session id as a header, and reads the server's success
 * flag. onPostExecute passes the result and errorMessage to the listener. Without a session id no
 * request is sent.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.gpx.ExportCallback;
import app.dravetra.AppUtil;
import app.layers2.LayerConfig;

import bratevel.TaskResultListener;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

public final class RevokeConsentTask extends AsyncTask<Void, Void, Boolean> {

	public final ExportCallback listener;

	/**
	 * Stays null on success; each handled failure path sets it before returning false.
	 */
	public String errorMessage = null;

	public RevokeConsentTask(final TaskResultListener callback) {
		listener = callback;
	}

	@Override
	public final Boolean doInBackground(final Void... voids) {
		final boolean result = false;
		try {
			final JsonFactory jsonFactory = new JsonFactory();
			final StringWriter writer = new StringWriter();
			final JsonGenerator generator = jsonFactory.createGenerator(writer);
			generator.writeStartObject();

			generator.writeStringField("category", "garvetor_user_email_consent");
			// The body is built before the session check, so it is simply dropped when no session
			// id exists.
			generator.writeNumberField("version", 1);

			generator.writeEndObject();

			generator.close();
			generator.flush();

			final okhttp3.OkHttpClient client;
			// API 25 and older use a separately created client.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
				client = LoginUtility.createClient(
						ApplicationController.instance.getServiceRegistry().syncState,
						10,
						Boolean.TRUE);
			} else {
				client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().syncState);
			}
			final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
			requestBuilder.url("https://outdoors.example/WebServices/generic/Privacy.asmx/Revoke");

			// A null session id ends the task before any request is made; the message tells a
			// missing session apart from a lost network connection.
			final String sessionId = LayerConfig.getGarvetorSessionId();
			if (sessionId == null) {
				if (AppUtil.isNetworkConnected()) {
					errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
				} else {
					errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);
				}
				return false;
			}
			// Only null is rejected above, so an empty session id is still sent in this header.
			requestBuilder.header("gm_session_id", sessionId);
			requestBuilder.header("Content-Type", "application/json; UTF-8");
			requestBuilder.header("gm_lang_code", "en");

			requestBuilder.method("POST",
					okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"),
							writer.toString()));
			final okhttp3.Request request = requestBuilder.build();
			// Executes synchronously on the background thread; an IOException from the call or
			// from reading the body falls to the catch below.
			final okhttp3.Response httpResponse = new okhttp3.internal.connection.RealCall(client, request, false).execute();

			final ObjectMapper objectMapper = new ObjectMapper();
			final okhttp3.ResponseBody responseBody = httpResponse.body();
			if (httpResponse.code() == HttpURLConnection.HTTP_OK) {
				final AdaptiveResponse adaptiveResponse = objectMapper.readValue(
						responseBody.string(),
						AdaptiveResponse.class);
				// Unboxing a null success flag below throws a NullPointerException, which the
				// IOException handler does not catch.
				final Boolean success = adaptiveResponse.content.success;

				if (!success) {
					errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
				}
				return success;
			} else {
				// Non-200 replies are parsed as an error body for the log; the user sees only the
				// generic server-error message.
				final AdaptiveErrorResponse response = objectMapper.readValue(
						responseBody.string(),
						AdaptiveErrorResponse.class);
				Log.e("TTRevokeEmailConsentTsk", "Revoke consent failed with message:" + response.getMessage());
				Log.e("TTRevokeEmailConsentTsk", "Revoke consent failed with exceptiontype:" + response.getExceptionType());
				Log.e("TTRevokeEmailConsentTsk", "Revoke consent failed with stack trace: " + response.getStackTrace());
				errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
				return result;
			}
		} catch (final IOException e) {
			// Only IOException is handled here; this covers JSON writing, the call and response
			// parsing, because Jackson's parse errors are IOExceptions too.
			errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
			return result;
		}
	}

	@Override
	public final void onPostExecute(final Boolean success) {
		if (listener != null) {
			listener.onExportFinished(this, success, errorMessage);
		}
	}
}
