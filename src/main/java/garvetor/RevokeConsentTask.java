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
			generator.writeNumberField("version", 1);

			generator.writeEndObject();

			generator.close();
			generator.flush();

			final rb.w_2 client;
			// API 25 and older use a separately created client.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
				client = LoginUtility.createClient(
						ApplicationController.instance.getServiceRegistry().clientConfig,
						10,
						Boolean.TRUE);
			} else {
				client = LoginUtility.getClient(ApplicationController.instance.getServiceRegistry().clientConfig);
			}
			final rb.y_2 requestBuilder = new rb.y_2();
			requestBuilder.g("https://outdoors.example/WebServices/generic/Privacy.asmx/Revoke");

			final String sessionId = LayerConfig.getSessionId();
			if (sessionId == null) {
				if (AppUtil.isNetworkConnected()) {
					errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_no_session_error_msg);
				} else {
					errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_network_error_msg);
				}
				return false;
			}
			requestBuilder.a("gm_session_id", sessionId);
			requestBuilder.a("Content-Type", "application/json; UTF-8");
			requestBuilder.a("gm_lang_code", "en");

			requestBuilder.e("POST",
					rb.z_2.a(p6.f_2.M("application/json; charset=utf-8"),
							writer.toString()));
			final androidx.appcompat.widget.w_2 request = requestBuilder.b();
			final rb.b0_2 httpResponse = new vb.i_2(client, request, false).e();

			final ObjectMapper objectMapper = new ObjectMapper();
			final rb.d0_2 responseBody = httpResponse.k;
			if (httpResponse.h == HttpURLConnection.HTTP_OK) {
				final AdaptiveResponse adaptiveResponse = objectMapper.readValue(
						responseBody.d(),
						AdaptiveResponse.class);
				final Boolean success = adaptiveResponse.content.success;

				if (!success) {
					errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
				}
				return success;
			} else {
				final AdaptiveErrorResponse response = objectMapper.readValue(
						responseBody.d(),
						AdaptiveErrorResponse.class);
				Log.e("TTRevokeEmailConsentTsk", "Revoke consent failed with message:" + response.getMessage());
				Log.e("TTRevokeEmailConsentTsk", "Revoke consent failed with exceptiontype:" + response.getExceptionType());
				Log.e("TTRevokeEmailConsentTsk", "Revoke consent failed with stack trace: " + response.getStackTrace());
				errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
				return result;
			}
		} catch (final IOException e) {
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
