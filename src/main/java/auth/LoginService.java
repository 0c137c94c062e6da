/*
 * Performs a blocking login against a web service and returns a SessionLoginResponse carrying a
 * status, a description and possibly a session id. The password is hashed with
 * LoginUtility.hashSha512, the request is serialized to JSON with Jackson and sent as a POST
 * through OkHttp. The reply is then parsed into an AdaptiveResponse. Only a 200 reply that reports
 * success and whose first data entry is gm_session_id yields SUCCESS with that id. Other replies
 * give SERVER_DENIAL, and any exception gives SERVER_NOT_ACCESSABLE.
 */
package auth;

import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.AdaptiveResponseContent;
import no.soldetec.data.source.adaptive.LoginRequest;
import no.soldetec.data.source.adaptive.LoginUtility;

import okhttp3.MediaType;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okhttp3.internal.connection.RealCall;

/**
 * This class implements application specific parts of the login procedure.
 */
public abstract class LoginService extends LoginUtility {
    private static final String BASE_URL = "https://portal.example/Webservices/";
    /**
     * The login endpoint, built by appending the authentication path to the base URL.
     */
    private static final String LOGIN_URL = BASE_URL + "generic/Authentication.asmx/Authenticate";

    public static SessionLoginResponse login(String user, String pass) {
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setEmail(user);
            // Only the hash of the password goes into the request body.
            loginRequest.setPass(LoginUtility.hashSha512(pass));

            ObjectMapper mapper = new ObjectMapper();
            OkHttpClient httpClient;

            // API 25 and below use a client from createClient(null, 10, true); newer versions use
            // getClient(null).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                httpClient = LoginUtility.createClient(null, 10, true);
            } else {
                httpClient = LoginUtility.getClient(null);
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(LOGIN_URL);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");

            String postBody = mapper.writeValueAsString(loginRequest);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody);
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();

            // Runs synchronously on the calling thread. On Android's main thread the network call
            // throws, and the catch below turns that into SERVER_NOT_ACCESSABLE.
            Response response = new RealCall(httpClient, request, false).execute();

            int statusCode = response.code();
            ResponseBody resultBody = response.body();
            // A non-200 reply reads the body as text into the description, so the caller sees the
            // server's message along with the code.
            if (statusCode == 200) {
                AdaptiveResponse successMsg = mapper.readValue(resultBody.string()
, AdaptiveResponse.class);

                if (successMsg.getD().success) {
                    // Only the first data entry is examined. An empty data list throws, which the
                    // catch below reports as SERVER_NOT_ACCESSABLE rather than a denial.
                    if (successMsg.getD().getData().get(0).getKey().equals("gm_session_id")) {
                        String sessionID = successMsg.getD().getData().get(0).getValue();

                        return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SUCCESS, null, sessionID);
                    } else {
                        return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet. Ingen session id mottatt", null);
                    }
                } else {
                    // When success is false, the code, message and exception from the reply are
                    // logged, and the message is passed on in the description.
                    AdaptiveException ex = successMsg.getD().getException();
                    Log.e("LoginUtility", "Retrieval of session token from server failed with code " + ex.getCode() + " and msg " + ex.getMsg());
                    Log.e("LoginUtility", "Retrieval of session token from server failed with exception " + ex.getException());
                    return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet med melding: " + ex.getMsg(), null);
                }
            } else {
                return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet med status kode " + statusCode + " og melding: " + resultBody.string()
, null);
            }
        } catch (Exception exception) {
            Log.e("LoginUtility", "Log in failed with exception", exception);
            return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE, "Server kunne ikke nås", null);
        }
    }
}
