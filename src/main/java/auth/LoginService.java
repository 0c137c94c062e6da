package auth;

import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.AdaptiveResponseContent;
import no.soldetec.data.source.adaptive.LoginRequest;
import no.soldetec.data.source.adaptive.LoginUtility;

import p6.f_2;

import rb.b0_2;
import rb.d0_2;
import rb.w_2;
import rb.y_2;
import rb.z_2;

import vb.i_2;

/**
 * This class implements application specific parts of the login procedure.
 */
public abstract class LoginService extends LoginUtility {
    private static final String BASE_URL = "https://portal.example/Webservices/";
    private static final String LOGIN_URL = BASE_URL + "generic/Authentication.asmx/Authenticate";

    /**
     * Never throws. Every outcome, including network and parsing errors, comes back as a
     * SessionLoginResponse, and only SUCCESS carries a session id.
     */
    public static SessionLoginResponse login(String user, String pass) {
        try {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setEmail(user);
            // The password is sent as the SHA-512 hash from LoginUtility, never in plain form.
            loginRequest.setPass(LoginUtility.hashSha512(pass));

            ObjectMapper mapper = new ObjectMapper();
            w_2 httpClient;

            // Android 7.1 (API 25) and older get a client built by createClient; newer versions
            // use getClient.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                httpClient = LoginUtility.createClient(null, 10, true);
            } else {
                httpClient = LoginUtility.getClient(null);
            }

            y_2 requestBuilder = new y_2();
            requestBuilder.g(LOGIN_URL);
            requestBuilder.a("Content-Type", "application/json; UTF-8");
            requestBuilder.a("gm_lang_code", "en");

            String postBody = mapper.writeValueAsString(loginRequest);
            z_2 requestBody = z_2.a(f_2.M("application/json; charset=utf-8"), postBody);
            requestBuilder.e("POST", requestBody);
            androidx.appcompat.widget.w_2 request = requestBuilder.b();

            b0_2 response = new i_2(httpClient, request, false).e();

            int statusCode = response.h;
            d0_2 resultBody = response.k;
            // Only HTTP 200 is parsed as JSON; any other status puts the raw body text into the
            // description.
            if (statusCode == 200) {
                AdaptiveResponse successMsg = mapper.readValue(resultBody.d(), AdaptiveResponse.class);

                if (successMsg.getD().success) {
                    // The session id must be the first data entry, under the key gm_session_id. An
                    // empty data list throws and ends in the catch below.
                    if (((AdaptiveResponseContent.Data) successMsg.getD().getData().get(0)).getKey().equals("gm_session_id")) {
                        String sessionID = ((AdaptiveResponseContent.Data) successMsg.getD().getData().get(0)).getValue();

                        return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SUCCESS, null, sessionID);
                    } else {
                        return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet. Ingen session id mottatt", null);
                    }
                } else {
                    AdaptiveException ex = successMsg.getD().getException();
                    Log.e("LoginUtility", "Retrieval of session token from server failed with code " + ex.getCode() + " and msg " + ex.getMsg());
                    Log.e("LoginUtility", "Retrieval of session token from server failed with exception " + ex.getException());
                    return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet med melding: " + ex.getMsg(), null);
                }
            } else {
                return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet med status kode " + statusCode + " og melding: " + resultBody.d(), null);
            }
        } catch (Exception exception) {
            Log.e("LoginUtility", "Log in failed with exception", exception);
            return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE, "Server kunne ikke nås", null);
        }
    }
}
