/*
 * Logs a user in against a web service at a caller-given base URL, then gathers roles, group ids
 * and optionally user data into one LoginResponse. authenticate posts the e-mail and a SHA-512 hex
 * digest of the password, stores the returned session id in the settings store and passes it to
 * fetchUserRoles. fetchUserRoles calls fetchOwnGroups, which may call fetchUserData; each step
 * sends the session id as a header and either passes its result on or returns a failure response
 * in its place. These requests share one OkHttpClient that getClient caches per source, while
 * fetchVersionInfo builds its own client with 5-second timeouts. Every request runs synchronously
 * on the calling thread, and each step turns network or parse exceptions into a status instead of
 * throwing.
 */
package no.soldetec.data.source.adaptive;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.map.layers.MapLayerHelper;
import app.storage2.Credentials;

import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.getuserdata.Data;
import no.soldetec.data.source.adaptive.getuserdata.GetUserDataResponse;
import no.soldetec.data.source.adaptive.getuserdata.UserData;

import org.json.JSONObject;

import okhttp3.MediaType;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okhttp3.internal.connection.RealCall;

public class LoginUtility {
    /**
     * The source and client that getClient used last. Both fields are static, so every caller in
     * the process shares them, and the client is rebuilt whenever a different source object is
     * passed.
     */
    public static MapLayerHelper cachedSource;
    public static OkHttpClient cachedClient;

    /**
     * Returns the shared client. It builds a new one, with default timeouts and ignoreSsl false,
     * when none exists yet or when source is not the same object as last time. The check compares
     * references, not equals, so passing null after a non-null source rebuilds the client, and
     * passing null twice reuses it.
     */
    public static OkHttpClient getClient(MapLayerHelper source) {
        if (cachedSource != source || cachedClient == null) {
            cachedSource = source;
            cachedClient = createClient(source, null, Boolean.FALSE);
        }
        return cachedClient;
    }

    /**
     * Builds a new client that is not cached. The first branch runs when source is non-null and
     * isSelectable() is true, or when ignoreSsl is true, and installs the trust manager and
     * hostname verifier defined below. Otherwise a plain client is built. In both branches a null
     * timeout keeps OkHttp's defaults, and any other value sets the connect, write and read
     * timeouts to that many seconds. ignoreSsl is unboxed in the condition, so null throws
     * NullPointerException.
     */
    public static OkHttpClient createClient(MapLayerHelper source, Integer timeoutInSeconds, Boolean ignoreSsl) {

        if ((source != null && source.isSelectable()) || ignoreSsl) {
            try {
              // Create a trust manager that does not validate certificate chains
                final TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        public void checkClientTrusted(final X509Certificate[] chain,
                                final String authType) {
                        }

                        public void checkServerTrusted(final X509Certificate[] chain,
                                final String authType) {
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                } };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

            if (timeoutInSeconds != null) {
                // Timeouts in seconds
                okHttpBuilder.connectTimeout(timeoutInSeconds.intValue(), TimeUnit.SECONDS);
                okHttpBuilder.writeTimeout(timeoutInSeconds.intValue(), TimeUnit.SECONDS);
                okHttpBuilder.readTimeout(timeoutInSeconds.intValue(), TimeUnit.SECONDS);
            }

            // The trust manager instance from the array is passed again because OkHttp's
            // sslSocketFactory overload takes the X509TrustManager along with the factory.
            X509TrustManager trustManager = (X509TrustManager) trustAllCerts[0];
            // Socket factory, certificate chain cleaner and trust manager
            okHttpBuilder.sslSocketFactory(sslSocketFactory, trustManager);

            // Returns true for every host name and session.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            };
            okHttpBuilder.hostnameVerifier(hostnameVerifier);

            return new OkHttpClient(okHttpBuilder);
            } catch (Exception e) {
                // Failures while setting up the SSLContext, such as NoSuchAlgorithmException for
                // the "SSL" protocol, are rethrown unchecked, so the caller gets a
                // RuntimeException instead of a client.
                throw new RuntimeException(e);
            }

        } else {
            if (timeoutInSeconds != null) {
                OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
                // Timeouts in seconds
                okHttpBuilder.connectTimeout(timeoutInSeconds.intValue(), TimeUnit.SECONDS);
                okHttpBuilder.writeTimeout(timeoutInSeconds.intValue(), TimeUnit.SECONDS);
                okHttpBuilder.readTimeout(timeoutInSeconds.intValue(), TimeUnit.SECONDS);
                return new OkHttpClient(okHttpBuilder);
            } else {
                return new OkHttpClient();
            }
        }
    }

    /**
     * Runs the whole login chain and returns its final LoginResponse; on success it also stores
     * the session id through the settings store. The fetchOwnGroups flag is passed down unchanged
     * and reaches fetchOwnGroups as its fetchUserData argument. Groups are therefore fetched
     * whenever the roles step succeeds, and the flag decides only whether user data is fetched as
     * well.
     */
    public static LoginResponse authenticate(MapLayerHelper source, String authUrl, Credentials credentials, boolean fetchOwnGroups) {
        try {
            // authUrl is joined as a plain prefix, so a base URL ending in "/" gives
            // "//Webservices" in the path.
            String authenticationUrl = authUrl + "/Webservices/generic/Authentication.asmx/Authenticate";
          OkHttpClient client = getClient(source);

            LoginRequest loginRequestObj = new LoginRequest();
            loginRequestObj.setEmail(credentials.username);
            // Only the hex digest of the password is sent; hashSha512 explains its format.
            loginRequestObj.setPass(hashSha512(credentials.password));
            ObjectMapper objMapper = new ObjectMapper();
            String loginCmd = objMapper.writeValueAsString(loginRequestObj);

            RequestBody loginBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), loginCmd);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(authenticationUrl);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            requestBuilder.method("POST", loginBody);
            Request request = requestBuilder.build();


          // Blocks until the response arrives. A network error throws and ends in the catch at the
          // bottom, which reports SERVER_NOT_ACCESSABLE.
          Response response = new RealCall(client, request, false).execute();
            LoginResponse loginResponse;
            if (response.code() == 200) {
                ResponseBody responseBody = response.body();
                //Get user session id
                AdaptiveResponse adaptiveResponse = objMapper.readValue(responseBody.string(), AdaptiveResponse.class);
                if (adaptiveResponse.getD().success) {
                    // Only the first data entry is checked. An empty data list throws
                    // IndexOutOfBoundsException, which ends in the catch.
                    if (adaptiveResponse.getD().getData().get(0).getKey().equals("gm_session_id")) {
                        // The session id is saved before roles are fetched, so it stays stored
                        // even if a later step returns a failure.
                        String sessionId = adaptiveResponse.getD().getData().get(0).getValue();
                        //Set session id in settings
                        ApplicationController.instance.getSettingsStore().setSessionId(sessionId);

                        //Get user roles and groups
                        return fetchUserRoles(source, sessionId, authUrl, fetchOwnGroups);

                    } else {
                        loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet. Ingen session id mottatt", null, null, null, null);
                    }

                } else {
                    AdaptiveException ex = adaptiveResponse.getD().getException();
                    // Server error codes map to statuses: "auth_1" gives
                    // INVALID_USER_NAME_OR_PASSWORD, "auth_11" gives LOCKED_TOO_MANY_ATTEMPTS, and
                    // any other code is logged and gives SERVER_DENIAL. If getException() returns
                    // null, getCode() throws and the catch reports SERVER_NOT_ACCESSABLE.
                    if (ex.getCode().equals("auth_1")) {
                        //Failed to log in
                        loginResponse = new LoginResponse(LoginResponse.LoginStatus.INVALID_USER_NAME_OR_PASSWORD, "Innlogging feilet med melding: " + ex.getMsg(), null, null, null, null);
                    } else if (ex.getCode().equals("auth_11")) {
                        //Failed to log in
                        loginResponse = new LoginResponse(LoginResponse.LoginStatus.LOCKED_TOO_MANY_ATTEMPTS, "Innlogging feilet med melding: " + ex.getMsg(), null, null, null, null);
                    } else {
                        Log.e("LoginUtility", "Retrieval of session token from server failed with code " + ex.getCode() + " and msg " + ex.getMsg());
                        loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet med melding: " + ex.getMsg(), null, null, null, null);
                    }
                }
            } else {
                // For non-200 statuses the raw body text is appended to the message. For example,
                // status 500 with body "x" gives a message ending in "500 og melding: x".
                loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Innlogging feilet med status kode " + response.code() + " og melding: " + response.body().string(), null, null, null, null);
            }

            return loginResponse;
        } catch (Exception e) {
            Log.e("LoginUtility", "Log in failed with exception", e);
            return new LoginResponse(LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE, "Server kunne ikke nås", null, null, null, null);
        }

    }

    /**
     * Returns the SHA-512 digest of the input as lowercase hex, so the 64 digest bytes become 128
     * characters. The string is encoded with the platform default charset before hashing. A null
     * input throws NullPointerException, and NoSuchAlgorithmException is passed to the caller.
     */
    public static String hashSha512(String input) throws NoSuchAlgorithmException {
        MessageDigest crypt = MessageDigest.getInstance("SHA-512");
        crypt.update(input.getBytes());
        byte[] mdbytes = crypt.digest();

        //convert the byte to hex format method
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two,
            // zero-padded. Byte 0x0a gives 10 + 256 = 266 = "10a", which becomes "0a"; byte -1
            // masks to 255, giving 511 = "1ff", which becomes "ff".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Second step of the chain. It posts an empty body with the session header and collects role
     * names. On success it builds a SUCCESS response, hands it to fetchOwnGroups and returns that
     * method's result. Any failure here returns a response with null roles, and no later step
     * runs.
     */
    public static LoginResponse fetchUserRoles(MapLayerHelper source, String sessionId, String authUrl, boolean fetchOwnGroups) {
        LoginResponse loginResponse;
        try {
            String userRolesUrl = authUrl + "/Webservices/generic/Authentication.asmx/GetUserRoles";
          OkHttpClient client = getClient(source);
            // An empty byte array with no media type gives a zero-length POST body, so the session
            // header is the only input the request carries.
            RequestBody requestBody = RequestBody.create(new byte[0], null, 0, 0);


            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(userRolesUrl);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            requestBuilder.header("gm_session_id", sessionId);
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();

          Response userDataResponse = new RealCall(client, request, false).execute();
            ObjectMapper objMapper = new ObjectMapper();
            if (userDataResponse.code() == 200) {
                ResponseBody responseBody = userDataResponse.body();
                AdaptiveResponse adaptiveResponse = objMapper.readValue(responseBody.string(), AdaptiveResponse.class);
                if (adaptiveResponse.getD().success) {
                    //Get user roles and groups
                    List<AdaptiveRecord> roles = adaptiveResponse.getD().getRecords();

                    ArrayList<String> roleNames = new ArrayList<>();
                    ArrayList<String> internalRoleNames = new ArrayList<>();

                    // The "name" and "internal_name" attributes go into separate lists and each
                    // null is skipped. The two lists can therefore differ in length, and the same
                    // index need not refer to the same role.
                    for (AdaptiveRecord role : roles) {
                        String roleName = role.getAttribute("name");
                        if (roleName != null) {
                            roleNames.add(roleName);
                        }
                        String internalRoleName = role.getAttribute("internal_name");
                        if (internalRoleName != null) {
                            internalRoleNames.add(internalRoleName);
                        }
                    }
                    loginResponse = new LoginResponse(LoginResponse.LoginStatus.SUCCESS, null, roleNames, internalRoleNames, null, null);
                    // The SUCCESS response built above is replaced by whatever fetchOwnGroups
                    // returns, which may be a failure response.
                    loginResponse = fetchOwnGroups(source, sessionId, authUrl, fetchOwnGroups, loginResponse);

                } else { //Do not retrieve user roles
                    AdaptiveException ex = adaptiveResponse.getD().getException();
                    Log.e("LoginUtility", "Retrieval of user details from server failed with code " + ex.getCode() + " and msg " + ex.getMsg());
                    Log.e("LoginUtility", "Retrieval of user details from server failed with exception " + ex.getException());
                    loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Henting av brukerrolle feilet med melding: " + ex.getMsg(), null, null, null, null);
                }
            } else {
                ResponseBody responseBody = userDataResponse.body();
                //Get response error data
                AdaptiveErrorResponse error = objMapper.readValue(responseBody.string(), AdaptiveErrorResponse.class);
                Log.e("LoginUtility", "User data request failed with message:" + error.getMessage());
                Log.e("LoginUtility", "User data request failed with exceptiontype:" + error.getExceptionType());
                Log.e("LoginUtility", "User data request failed with stack trace: " + error.getStackTrace());
                loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Henting av brukerroller feilet med status kode " + userDataResponse.code() + " og melding: " + error.getMessage(), null, null, null, null);
            }
        } catch (Exception e) {
            Log.e("LoginUtility", "User data request failed with exception", e);
            loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE, "Server kunne ikke nås for å hente brukerrolle", null, null, null, null);
        }
        return loginResponse;
    }

    /**
     * Third step. It fills groupIds on the given response in place; groupIds is the only list
     * field that is not final. On success it returns that same object, or the result of
     * fetchUserData when fetchUserData is true. On failure it returns a new response, so the roles
     * collected earlier are dropped.
     */
    public static LoginResponse fetchOwnGroups(MapLayerHelper source, String sessionId, String authUrl, boolean fetchUserData, LoginResponse loginResponse) {
        try {
            String userRolesUrl = authUrl + "/Webservices/generic/Role.asmx/ReadOwnGroups";
            OkHttpClient client = getClient(source);
            RequestBody requestBody = RequestBody.create(new byte[0], null, 0, 0);


            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(userRolesUrl);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            requestBuilder.header("gm_session_id", sessionId);
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();

            Response userDataResponse = new RealCall(client, request, false).execute();
            ObjectMapper objMapper = new ObjectMapper();
            if (userDataResponse.code() == 200) {
                ResponseBody responseBody = userDataResponse.body();
                AdaptiveResponse adaptiveResponse = objMapper.readValue(responseBody.string(), AdaptiveResponse.class);
                if (adaptiveResponse.getD().success) {
                    //Get user groups
                    List<AdaptiveRecord> groups = adaptiveResponse.getD().getRecords();
                    // A fresh list replaces whatever groupIds held. Only non-null "uuid"
                    // attributes are added, so a group without one is skipped.
                    loginResponse.groupIds = new ArrayList<>();

                    for (AdaptiveRecord group : groups) {
                        String groupId = group.getAttribute("uuid");
                        if (groupId != null) {
                            loginResponse.groupIds.add(groupId);
                        }
                    }
                    if (fetchUserData) {
                        loginResponse = fetchUserData(source, sessionId, authUrl, loginResponse);
                    }

                } else {
                    AdaptiveException ex = adaptiveResponse.getD().getException();
                    Log.e("LoginUtility", "Retrieval of user details from server failed with code " + ex.getCode() + " and msg " + ex.getMsg());
                    Log.e("LoginUtility", "Retrieval of user details from server failed with exception " + ex.getException());
                    loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Henting av brukerrolle feilet med melding: " + ex.getMsg(), null, null, null, null);
                }
            } else {
                ResponseBody responseBody = userDataResponse.body();
                //Get response error data
                AdaptiveErrorResponse error = objMapper.readValue(responseBody.string(), AdaptiveErrorResponse.class);
                Log.e("LoginUtility", "User data request failed with message:" + error.getMessage());
                Log.e("LoginUtility", "User data request failed with exceptiontype:" + error.getExceptionType());
                Log.e("LoginUtility", "User data request failed with stack trace: " + error.getStackTrace());
                loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Henting av gruppe rolle feilet med status kode " + userDataResponse.code() + " og melding: " + error.getMessage(), null, null, null, null);
            }
        } catch (Exception e) {
            Log.e("LoginUtility", "User data request failed with exception", e);
            loginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE, "Server kunne ikke nås for å hente brukerrolle", null, null, null, null);
        }
        return loginResponse;
    }

    /**
     * Last step. userData is final and cannot be set on the incoming response, so on success this
     * method builds a new SUCCESS response. It copies roles, internalRoles and groupIds into it
     * and adds the server's user data. Failure responses carry none of those lists.
     */
    public static LoginResponse fetchUserData(MapLayerHelper source, String sessionId, String authUrl, LoginResponse loginResponse) {
        LoginResponse userDataLoginResponse;
        //Get user data
        try {
            String userDataUrl = authUrl + "/Webservices/generic/Authentication.asmx/GetUserData";
            OkHttpClient client = getClient(source);
            RequestBody requestBody = RequestBody.create(new byte[0], null, 0, 0);


            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(userDataUrl);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            requestBuilder.header("gm_session_id", sessionId);
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();

            Response response = new RealCall(client, request, false).execute();

            ObjectMapper objMapper = new ObjectMapper();

            if (response.code() == 200) {
                ResponseBody responseBody = response.body();

                GetUserDataResponse userDataResponse = objMapper.readValue(responseBody.string(), GetUserDataResponse.class);

                if (userDataResponse.getD().success) {
                    List<Data> userData = userDataResponse.getD().getData();
                    //Get user data from server
                    UserData userDataServer = userData.get(0).getValue();
                    userDataLoginResponse = new LoginResponse(LoginResponse.LoginStatus.SUCCESS, null, loginResponse.roles, loginResponse.internalRoles, loginResponse.groupIds, userDataServer);

                } else { //Do not retrieve user data
                    AdaptiveException ex = userDataResponse.getD().getException();
                    Log.e("LoginUtility", "Retrieval of user details from server failed with code " + ex.getCode() + " and msg " + ex.getMsg());
                    Log.e("LoginUtility", "Retrieval of user details from server failed with exception " + ex.getException());
                    userDataLoginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Henting av brukerdata feilet med melding: " + ex.getMsg(), null, null, null, null);
                }
            } else {
                //Get response data
                ResponseBody responseBody = response.body();
                //Get response error data
                AdaptiveErrorResponse error = objMapper.readValue(responseBody.string(), AdaptiveErrorResponse.class);
                Log.e("LoginUtility", "User data request failed with message:" + error.getMessage());
                Log.e("LoginUtility", "User data request failed with exceptiontype:" + error.getExceptionType());
                Log.e("LoginUtility", "User data request failed with stack trace: " + error.getStackTrace());
                userDataLoginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_DENIAL, "Henting av brukerdata feilet med status kode " + response.code() + " og melding: " + error.getMessage(), null, null, null, null);
            }


        } catch (Exception e) {
            //Do not retrieve user data from server
            Log.e("LoginUtility", "User data request failed with exception", e);
            userDataLoginResponse = new LoginResponse(LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE, "Server kunne ikke nås for å hente brukerrolle", null, null, null, null);
        }
        return userDataLoginResponse;
    }

    /**
     * Result of every login step. Failure responses carry a status and message, with all lists and
     * userData null. SUCCESS responses have a null message. groupIds is not final so that
     * fetchOwnGroups can assign it in place.
     */
    public static class LoginResponse {

        /**
         * The methods in this class produce only SUCCESS, SERVER_DENIAL, SERVER_NOT_ACCESSABLE,
         * LOCKED_TOO_MANY_ATTEMPTS and INVALID_USER_NAME_OR_PASSWORD.
         */
        public enum LoginStatus {
            SUCCESS, MISSING_ROLE, SERVER_DENIAL, SERVER_NOT_ACCESSABLE, NO_CREDENTIALS, FAILURE, LOCKED_TOO_MANY_ATTEMPTS, INVALID_USER_NAME_OR_PASSWORD
        }

        public LoginStatus status;
        public final String message;
        /**
         * These are raw ArrayList types, but the constructor takes ArrayList<String>, so the lists
         * hold strings exactly as passed in.
         */
        public final ArrayList roles;
        public final ArrayList internalRoles;
        public ArrayList groupIds;
        public final UserData userData;

        public LoginResponse(LoginStatus status, String message, ArrayList<String> roles, ArrayList<String> internalRoles, ArrayList<String> groupIds, UserData userData) {
            this.message = message;
            this.status = status;
            this.roles = roles;
            this.internalRoles = internalRoles;
            this.groupIds = groupIds;
            this.userData = userData;
        }
    }

    /**
     * Holds the user list for a password reset. The list starts empty, and getUsers returns that
     * same instance, so callers fill it by adding to the returned list.
     */
    public static class ResetPasswordRequest {
        public final ArrayList users;

        public ResetPasswordRequest() {
            this.users = new ArrayList<String>();
        }

        public ArrayList<String> getUsers() {
            return this.users;
        }
    }

    public enum ResetResult {
        SUCCESS, USER_DOES_NOT_EXIST, SERVER_ERROR, FAILURE
    }

    public static class AdaptiveVersionInfo {
        /**
         * Stays null until fetchVersionInfo sets it.
         */
        public Integer versionCode;
    }

    /**
     * Sends a GET to the version endpoint; no method is set on the builder, so GET is the default.
     * It uses a fresh client with 5-second connect, write and read timeouts instead of the cached
     * one. Returns null when the status is not 200, or when the request or JSON parsing fails
     * before the result object is created.
     */
    public static AdaptiveVersionInfo fetchVersionInfo(MapLayerHelper source, String authUrl) {
        AdaptiveVersionInfo result = null;
        try {
            String url = authUrl + "/Webservices/Version.ashx";

            OkHttpClient client = LoginUtility.createClient(source, 5, Boolean.FALSE);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Content-Type", "application/json; UTF-8");
            requestBuilder.header("gm_lang_code", "en");
            Request request = requestBuilder.build();
            Response response = new RealCall(client, request, false).execute();

            if (response.code() == 200) {
                String jsonData = response.body().string();
                JSONObject obj = new JSONObject(jsonData);
                // The result exists before any key is read. If "version", "versionCode" or
                // "versionNotes" is missing, the JSONException is caught and the object is still
                // returned; versionCode stays null when reading "version" or "versionCode" failed.
                result = new AdaptiveVersionInfo();
                // A version of "developer" maps to the fixed value 99999999, and versionCode is
                // not read.
                if (obj.getString("version").equals("developer")) {
                   result.versionCode = 99999999;
                } else {
                    result.versionCode = obj.getInt("versionCode");
                }
                @SuppressWarnings("unused")
                String versionNotes = obj.getString("versionNotes");

            } else {
                Log.e(LoginUtility.class.getName(), "Error code " + response.code() + " when requesting Adaptive site info");
                // Only this path closes the response explicitly; on the 200 path, reading the body
                // with string() releases it.
                response.close();
            }
        } catch (Exception ex) {
            Log.e(LoginUtility.class.getName(), "Exception when requesting Adaptive site info", ex);
        }
        return result;
    }


}
