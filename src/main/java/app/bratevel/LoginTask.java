/*
 * Runs a login or a registration off the main thread and then updates LoginEmailDialog with the
 * outcome. In register mode it posts a JSON RegisterUser request and, if the server reports
 * success, logs in with the same credentials through LoginUtility.authenticate. Any other
 * registration outcome becomes a SERVER_DENIAL or FAILURE response. onPostExecute clears the
 * dialog's task reference, hides its progress and branches on the status. On success it stores the
 * credentials and signs the user in; otherwise it offers offline use, shows a message dialog, or
 * puts an error on a field.
 */
package app.bratevel;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;
import app.map.layers.MapLayerHelper;
import okhttp3.MediaType;
import app.selection.AlertDialogBuilder;
import app.storage2.Credentials;
import app.storage2.CredentialsDao;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.AdaptiveResponse;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.data.source.adaptive.RegisterUserRequest;
import no.soldetec.norgeskart.R;

public final class LoginTask extends AsyncTask {

    public final LoginEmailDialog dialog;
    /**
     * On success this same object gets its roles and UUID filled in before it is saved.
     */
    public final Credentials credentials;
    public final String serverUrl;
    /**
     * Chooses between register-then-login and plain login, and also decides how a SERVER_DENIAL
     * result is shown to the user.
     */
    public final boolean isRegister;

    public LoginTask(LoginEmailDialog loginDialog, Credentials credentials, String serverUrl, boolean isRegister) {
        super();
        this.dialog = loginDialog;
        this.credentials = credentials;
        this.serverUrl = serverUrl;
        this.isRegister = isRegister;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        LoginUtility.LoginResponse loginResponse;
        // The same service-registry object is used to build the HTTP client and for authenticate,
        // in both modes.
        MapLayerHelper mapLayerHelper = ApplicationController.instance.getServiceRegistry().syncState;
        if (this.isRegister) {
            try {
                String baseUrl = this.serverUrl;
                // The endpoint path is appended to serverUrl as given, so a trailing slash in
                // serverUrl would produce a double slash in the request URL.
                String url = baseUrl + "/Webservices/generic/Authentication.asmx/RegisterUser";
                OkHttpClient httpClient = LoginUtility.getClient(mapLayerHelper);
                RegisterUserRequest registerUser = new RegisterUserRequest();
                Credentials userCredentials = this.credentials;
                registerUser.setEmail(userCredentials.username);
                // The password goes through LoginUtility.hashSha512 before it is placed in the
                // request, so the plain password is never part of the request body.
                registerUser.setPass(LoginUtility.hashSha512(userCredentials.password));
                // First and last names are sent empty, the base URL is echoed back in the body,
                // and the app's package name serves as the client id.
                registerUser.setFirstName("");
                registerUser.setSurName("");
                registerUser.setUrl(baseUrl);
                registerUser.setClientId(ApplicationController.instance.getApplicationContext().getPackageName());
                ObjectMapper objectMapper = new ObjectMapper();
                String str = objectMapper.writeValueAsString(registerUser);
                // Jackson serialises the request object, so the JSON property names come from
                // RegisterUserRequest's getters or annotations.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
                Request.Builder httpRequestBuilder = new Request.Builder();
                httpRequestBuilder.url(url);
                httpRequestBuilder.addHeader("Content-Type", "application/json; UTF-8");
                httpRequestBuilder.addHeader("gm_lang_code", "en");
                httpRequestBuilder.method("POST", requestBody);
                Request httpRequest = httpRequestBuilder.build();
                // Executes synchronously on this worker thread, which is acceptable only because
                // doInBackground never runs on the main thread.
                Response httpResponse = new RealCall(httpClient, httpRequest, false).execute();
                int statusCode = httpResponse.code();
                ResponseBody body = httpResponse.body();
                // Only status 200 has its body parsed, as an AdaptiveResponse whose d.success
                // decides the outcome. For example, a 500 reply produces "Registrering av ny
                // bruker feilet med status kode 500 og melding: " followed by the body text.
                if (statusCode == 200) {
                    boolean success = objectMapper.readValue(body.string(), AdaptiveResponse.class).getD().success;
                    if (success) {
                        // A successful registration logs in at once, and authenticate's response
                        // is returned as it is, so onPostExecute handles it like a plain login.
                        return LoginUtility.authenticate(mapLayerHelper, baseUrl, this.credentials, true);
                    }
                    loginResponse = new LoginUtility.LoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL,
                            "Registrering av ny bruker feilet", null, null, null, null);
                } else {
                    StringBuilder messageBuilder = new StringBuilder();
                    messageBuilder.append("Registrering av ny bruker feilet med status kode ");
                    messageBuilder.append(statusCode);
                    messageBuilder.append(" og melding: ");
                    messageBuilder.append(body.string());
                    loginResponse = new LoginUtility.LoginResponse(LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL,
                            messageBuilder.toString(), null, null, null, null);
                }
            } catch (Exception exception) {
                // Any exception in the register path, whether from I/O or JSON parsing, becomes a
                // FAILURE response whose message names the exception class; the full stack trace
                // goes to the warning log.
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("Innlogging feilet. Exception ");
                Class<? extends Exception> exceptionClass = exception.getClass();
                messageBuilder.append(exceptionClass.getName());
                String message = messageBuilder.toString();
                Log.w("LoginTask", message, exception);
                loginResponse = new LoginUtility.LoginResponse(LoginUtility.LoginResponse.LoginStatus.FAILURE, message,
                        null, null, null, null);
            }
        } else {
            loginResponse = LoginUtility.authenticate(mapLayerHelper, this.serverUrl, this.credentials, true);
        }
        return loginResponse;
    }

    @Override
    public final void onPostExecute(Object response) {
        // onPostExecute runs on the main thread, so touching the dialog's views here is allowed.
        LoginUtility.LoginResponse loginResponse = (LoginUtility.LoginResponse) response;
        LoginEmailDialog loginDialog = this.dialog;
        // The reference is cleared and progress hidden before branching, so this happens for every
        // status, including statuses handled by no branch below.
        loginDialog.mLoginTask = null;
        loginDialog.showProgress(false);
        LoginUtility.LoginResponse.LoginStatus status = loginResponse.status;
        if (status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            // The credentials service is looked up by the "credentials" key and cast, so it must
            // be registered under that key as a CredentialsDao.
            CredentialsDao credentialsDao = (CredentialsDao) ApplicationController.instance
                    .getServiceRegistry().getService("credentials");
            Credentials credentials = this.credentials;
            // Assumes that a SUCCESS response always carries its role lists and userData; a null
            // userData would throw on the next lines.
            credentials.roles = loginResponse.roles;
            credentials.rolesInternal = loginResponse.internalRoles;
            credentials.groupRoles = loginResponse.groupIds;
            String uuid = loginResponse.userData.getUuid();
            credentials.userUuid = uuid;
            credentialsDao.saveCredentials(credentials);
            // The registry's lastMessage is set to the user's UUID.
            ApplicationController.instance.getServiceRegistry().lastMessage = credentials.userUuid;
            ApplicationController.instance.getSignInHelper().setAccountEmail(credentials.username);
            ApplicationController.instance.getSignInHelper().setAccountName("map-service.example");
            // Listeners are notified only after the account email and name have been set, so they
            // observe the new account.
            ApplicationController.instance.getSignInHelper().notifyLoggedIn();
            loginDialog.dismiss();
        } else if (status == LoginUtility.LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE) {
            Credentials storedCredentials = ((CredentialsDao) ApplicationController.instance.getServiceRegistry()
                    .getService("credentials")).loadCredentials();
            // Offline use is offered only when stored credentials exist and both typed fields
            // match the stored username and password exactly as text.
            if (storedCredentials != null
                    && loginDialog.passwordField.getText().toString().equals(storedCredentials.password)
                    && loginDialog.emailField.getText().toString().equals(storedCredentials.username)) {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.getActivity());
                builder.setMessage(R.string.adaptive_server_unreachable_relogin);
                builder.setPositiveText(R.string.adaptive_use_offline);
                builder.setNegativeText(R.string.cancel);
                // Only the positive button gets a callback: it dismisses the login dialog, while
                // the negative button just closes the alert.
                builder.positiveCallback = new LoginCancelListener(this);
                builder.show();
            } else if (storedCredentials == null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.getActivity());
                builder.setMessage(R.string.adaptive_server_unreachable);
                builder.setPositiveText(R.string.ok);
                builder.show();
            } else {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.getActivity());
                builder.setMessage(R.string.adaptive_server_unreachable_user_mismatch);
                builder.setPositiveText(R.string.ok);
                builder.show();
            }
        } else if (status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
            // In register mode a denial covers both a success flag of false and a non-200 status,
            // and both are shown as a possible existing user, with the error placed on the email
            // field.
            if (this.isRegister) {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.getActivity());
                builder.setMessage(R.string.user_might_already_exists);
                builder.setPositiveText(R.string.ok);
                builder.show();
                loginDialog.emailField.setError(loginDialog.getString(R.string.user_might_already_exists_short));
                loginDialog.emailField.requestFocus();
            } else {
                loginDialog.passwordField.setError(loginDialog.getString(R.string.error_incorrect_password));
                loginDialog.passwordField.requestFocus();
            }
        } else if (status == LoginUtility.LoginResponse.LoginStatus.LOCKED_TOO_MANY_ATTEMPTS) {
            loginDialog.passwordField.setError(loginDialog.getString(R.string.too_many_login_attempts_short));
            loginDialog.passwordField.requestFocus();
        } else if (status == LoginUtility.LoginResponse.LoginStatus.INVALID_USER_NAME_OR_PASSWORD) {
            loginDialog.passwordField.setError(loginDialog.getString(R.string.login_password_invalid));
            loginDialog.passwordField.requestFocus();
        } else if (status == LoginUtility.LoginResponse.LoginStatus.FAILURE) {
            // FAILURE reuses the same unreachable message as the no-stored-account case; any
            // status not listed above shows nothing beyond hiding progress.
            AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.getActivity());
            builder.setMessage(R.string.adaptive_server_unreachable);
            builder.setPositiveText(R.string.ok);
            builder.show();
        }
    }
}
