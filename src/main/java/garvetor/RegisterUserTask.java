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
		final boolean result = false;
		try {
			final JsonFactory jsonFactory = new JsonFactory();
			final StringWriter writer = new StringWriter();
			final JsonGenerator generator = jsonFactory.createGenerator(writer);
			generator.writeStartObject();

			generator.writeStringField("url", "https://www.trailcount.example");

			generator.writeStringField("email", email);
			generator.writeStringField(
					"pass",
					LoginUtility.hashPassword(password));

			generator.writeStringField("firstname", firstName);
			generator.writeStringField("first_name", firstName);
			generator.writeStringField("surname", surname);
			generator.writeStringField("last_name", surname);
			generator.writeStringField("mobile", mobile);
			generator.writeStringField("nick_name", nickName);
			generator.writeNumberField("address_city", addressCity.longValue());
			generator.writeStringField("description", description);
			generator.writeStringField("yearOfBirth", description);
			generator.writeStringField("selected_friluftsraad_uuid", friluftsraadUuid);
			if (bedriftId != null) {
				final String companyId = String.valueOf(bedriftId);
				generator.writeStringField("bedrift_id", companyId);
			} else {
				generator.writeStringField("bedrift_id", "-1");
			}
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
			requestBuilder.g("https://outdoors.example/WebServices/checkin/Users.asmx/RegisterUser");
			requestBuilder.a("Content-Type", "application/json");
			requestBuilder.a("gm_lang_code", "nb");
			requestBuilder.a("authority", "outdoors.example");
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
					final AdaptiveException adaptiveException = adaptiveResponse.getD().getException();
					if (adaptiveException != null
							&& adaptiveException.getCode() != null) {
						if (adaptiveException.getCode().equals("USER_EXISTS")) {
							errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_exists);
						} else if (adaptiveException.getCode().equals("user_1")) {
							errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_user_email_exists);
						}
					} else {
						errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_unknown_error_msg);
					}
				}
				return success;
			} else {
				final AdaptiveErrorResponse response = objectMapper.readValue(
						responseBody.d(),
						AdaptiveErrorResponse.class);
				Log.e("GarveTorRegisterUserTask", "Session request failed with message:" + response.getMessage());
				Log.e("GarveTorRegisterUserTask", "Session request failed with exceptiontype:" + response.getExceptionType());
				Log.e("GarveTorRegisterUserTask", "Session request failed with stack trace: " + response.getStackTrace());
				errorMessage = ApplicationController.instance.getResources().getString(R.string.garvetor_server_error_msg);
				return result;
			}
		} catch (final Exception e) {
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
