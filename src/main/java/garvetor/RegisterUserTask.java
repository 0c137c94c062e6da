/*
 * Registers a new user account off the main thread. doInBackground uses Jackson to write the
 * constructor's fields into a JSON object, posts it to a registration web service through an
 * OkHttp client, and parses the reply. Whenever the result is false, errorMessage holds a
 * localized string. onPostExecute then hands the result and errorMessage to the listener on the
 * main thread, so errorMessage has to be set inside doInBackground before it returns.
 */
package garvetor;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.gpx.ExportCallback;
import app.dravetra.AppUtil;

import bratevel.RegistrationTaskCallback;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.net.HttpURLConnection;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveErrorResponse;
import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.norgeskart.R;

public final class RegisterUserTask extends AsyncTask<Void, Void, Boolean> {

	public final String email;
	public final String password;
	public final String nickName;
	public final String firstName;
	public final String surname;
	public final String mobile;
	public final Long addressCity;
	public final String description;
	public final String friluftsraadUuid;
	public final Integer bedriftId;

	public final ExportCallback listener;

	/**
	 * Stays null on success; each failure path sets it before doInBackground returns, and
	 * onPostExecute passes it on as is.
	 */
	public String errorMessage = null;

	public RegisterUserTask(final String email,
							final String password,
							final String nickName,
							final String firstName,
							final String surname,
							final String mobile,
							final Long addressCity,
							final String description,
							final String friluftsraadUuid,
							final Integer bedriftId,
							final RegistrationTaskCallback callback) {
		super();
		this.email = email;
		this.password = password;
		this.nickName = nickName;
		this.firstName = firstName;
		this.surname = surname;
		this.mobile = mobile;
		this.addressCity = addressCity;
		this.description = description;
		this.friluftsraadUuid = friluftsraadUuid;
		this.bedriftId = bedriftId;

		listener = callback;
	}

	@Override
	public final Boolean doInBackground(final Void... voids) {
		// Every error path returns this false value; only the server's success flag can make the
		// task return true.
		final boolean result = false;
		try {
			final JsonFactory jsonFactory = new JsonFactory();
			final StringWriter writer = new StringWriter();
			final JsonGenerator generator = jsonFactory.createGenerator(writer);
			generator.writeStartObject();

			generator.writeStringField("url", "https://www.trailcount.example");

			generator.writeStringField("email", email);
			// The password goes out through LoginUtility.hashSha512 rather than as typed.
			generator.writeStringField(
					"pass",
					LoginUtility.hashSha512(password));

			// First and last names are each written under two key spellings, so both field names
			// carry the same value.
			generator.writeStringField("firstname", firstName);
			generator.writeStringField("first_name", firstName);
			generator.writeStringField("surname", surname);
			generator.writeStringField("last_name", surname);
			generator.writeStringField("mobile", mobile);
			generator.writeStringField("nick_name", nickName);
			// addressCity must be non-null here; unboxing null throws a NullPointerException,
			// which the catch below turns into an offline or app error message.
			generator.writeNumberField("address_city", addressCity.longValue());
			generator.writeStringField("description", description);
			generator.writeStringField("yearOfBirth", description);
			generator.writeStringField("selected_friluftsraad_uuid", friluftsraadUuid);
			// A missing company id is sent as the string -1 rather than left out or null.
			if (bedriftId != null) {
				final String companyId = String.valueOf(bedriftId);
				generator.writeStringField("bedrift_id", companyId);
			} else {
				generator.writeStringField("bedrift_id", "-1");
			}
			generator.writeEndObject();

			// Closing the generator writes any buffered JSON into writer, whose text becomes the
			// request body below.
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
			requestBuilder.url("https://outdoors.example/WebServices/checkin/Users.asmx/RegisterUser");
			requestBuilder.header("Content-Type", "application/json");
			requestBuilder.header("gm_lang_code", "nb");
			requestBuilder.header("authority", "outdoors.example");
			requestBuilder.method("POST",
					okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"),
							writer.toString()));
			final okhttp3.Request request = requestBuilder.build();
			// Runs the call synchronously on this background thread; a network failure throws and
			// lands in the catch block.
			final okhttp3.Response httpResponse = new okhttp3.internal.connection.RealCall(client, request, false).execute();
			final ObjectMapper objectMapper = new ObjectMapper();
			final okhttp3.ResponseBody responseBody = httpResponse.body();
			if (httpResponse.code() == HttpURLConnection.HTTP_OK) {
				final AdaptiveResponse adaptiveResponse = objectMapper.readValue(
						responseBody.string(),
						AdaptiveResponse.class);
				// If success is null, unboxing it in the test below throws a NullPointerException,
				// which the catch block turns into an error message.
				final Boolean success = adaptiveResponse.content.success;
				if (!success) {
					final AdaptiveException adaptiveException = adaptiveResponse.getD().getException();
					// Two known exception codes map to specific messages; a missing exception, a
					// missing code or any other code gives the generic unknown-error message.
					if (adaptiveException != null
							&& adaptiveException.getCode() != null) {
						if (adaptiveException.getCode().equals("USER_EXISTS")) {
							errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_exists);
						} else if (adaptiveException.getCode().equals("user_1")) {
							errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_email_exists);
						} else {
							errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
						}
					} else {
						errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
					}
				}
				return success;
			} else {
				// Any non-200 reply is parsed as an error body and logged in full; the user sees
				// only a generic server-error message.
				final AdaptiveErrorResponse response = objectMapper.readValue(
						responseBody.string(),
						AdaptiveErrorResponse.class);
				Log.e("GarveTorRegisterUserTask", "Session request failed with message:" + response.getMessage());
				Log.e("GarveTorRegisterUserTask", "Session request failed with exceptiontype:" + response.getExceptionType());
				Log.e("GarveTorRegisterUserTask", "Session request failed with stack trace: " + response.getStackTrace());
				errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
				return result;
			}
		} catch (final Exception e) {
			// Any exception, whether from JSON writing, the call or parsing, ends here; the
			// message depends only on whether the device is online at this moment.
			if (!AppUtil.isOnline()) {
				errorMessage = ApplicationController.instance.getResources().getString(R.string.no_internet);
			} else {
				errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_app_error_msg);
			}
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
