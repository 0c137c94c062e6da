package app.bratevel;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.regex.Pattern;

import app.http.HttpClient;
import app.http.HttpConstants;
import app.http.HttpRequestBuilder;
import app.http.HttpResponse;
import app.http.RequestBody;
import app.http.ResponseBody;
import app.http.call.HttpCall;
import app.map.layers.MapLayerHelper;
import app.media.MediaTypes;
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
    public final Credentials credentials;
    public final String serverUrl;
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
        MapLayerHelper mapLayerHelper = ApplicationController.instance.getServiceRegistry().mapLayerHelper;
        if (this.isRegister) {
            try {
                String baseUrl = this.serverUrl;
                String url = baseUrl + "/Webservices/generic/Authentication.asmx/RegisterUser";
                HttpClient httpClient = LoginUtility.getClient(mapLayerHelper);
                RegisterUserRequest registerUser = new RegisterUserRequest();
                Credentials userCredentials = this.credentials;
                registerUser.setEmail(userCredentials.username);
                registerUser.setPass(LoginUtility.hashSha512(userCredentials.password));
                registerUser.setFirstName("");
                registerUser.setSurName("");
                registerUser.setUrl(baseUrl);
                registerUser.setClientId(ApplicationController.instance.getApplicationContext().getPackageName());
                ObjectMapper objectMapper = new ObjectMapper();
                String str = objectMapper.writeValueAsString(registerUser);
                Pattern mediaType = HttpConstants.pattern;
                RequestBody requestBody = RequestBody.create(MediaTypes.parse("application/json; charset=utf-8"), str);
                HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                httpRequestBuilder.url(url);
                httpRequestBuilder.addHeader("Content-Type", "application/json; UTF-8");
                httpRequestBuilder.addHeader("gm_lang_code", "en");
                httpRequestBuilder.method("POST", requestBody);
                androidx.appcompat.widget.w_2 httpRequest = httpRequestBuilder.build();
                HttpResponse httpResponse = new HttpCall(httpClient, httpRequest, false).execute();
                int statusCode = httpResponse.code;
                ResponseBody body = httpResponse.body;
                if (statusCode == 200) {
                    boolean success = objectMapper.readValue(body.string(), AdaptiveResponse.class).getD().success;
                    if (success) {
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
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("Innlogging feilet. Exception ");
                Class<? extends Exception> exceptionClass = exception.getClass();
                messageBuilder.append(exceptionClass.getName());
                String message = messageBuilder.toString();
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
        LoginUtility.LoginResponse loginResponse = (LoginUtility.LoginResponse) response;
        LoginEmailDialog loginDialog = this.dialog;
        loginDialog.loginTask = null;
        loginDialog.showProgress(false);
        LoginUtility.LoginResponse.LoginStatus status = loginResponse.status;
        if (status == LoginUtility.LoginResponse.LoginStatus.SUCCESS) {
            CredentialsDao credentialsDao = (CredentialsDao) ApplicationController.instance
                    .getServiceRegistry().getService("credentials");
            Credentials credentials = this.credentials;
            credentials.roles = loginResponse.roles;
            credentials.rolesInternal = loginResponse.internalRoles;
            credentials.groupRoles = loginResponse.groupIds;
            String uuid = loginResponse.userData.getUuid();
            credentials.userUuid = uuid;
            credentialsDao.saveCredentials(credentials);
            ApplicationController.instance.getServiceRegistry().userUuid = credentials.userUuid;
            ApplicationController.instance.getSignInHelper().setAccountEmail(credentials.username);
            ApplicationController.instance.getSignInHelper().setAccountName("map-service.example");
            ApplicationController.instance.getSignInHelper().notifyLoggedIn();
            loginDialog.U0(false, false);
        } else if (status == LoginUtility.LoginResponse.LoginStatus.SERVER_NOT_ACCESSABLE) {
            Credentials storedCredentials = ((CredentialsDao) ApplicationController.instance.getServiceRegistry()
                    .getService("credentials")).loadCredentials();
            if (storedCredentials != null
                    && loginDialog.passwordField.getText().toString().equals(storedCredentials.password)
                    && loginDialog.emailField.getText().toString().equals(storedCredentials.username)) {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.c0());
                builder.setMessage(R.string.adaptive_server_unreachable_relogin);
                builder.setPositiveText(R.string.adaptive_use_offline);
                builder.setNegativeText(R.string.cancel);
                builder.positiveCallback = new LoginCancelListener(this);
                builder.show();
            } else if (storedCredentials == null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.c0());
                builder.setMessage(R.string.adaptive_server_unreachable);
                builder.setPositiveText(R.string.ok);
                builder.show();
            } else {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.c0());
                builder.setMessage(R.string.adaptive_server_unreachable_user_mismatch);
                builder.setPositiveText(R.string.ok);
                builder.show();
            }
        } else if (status == LoginUtility.LoginResponse.LoginStatus.SERVER_DENIAL) {
            if (this.isRegister) {
                AlertDialogBuilder builder = new AlertDialogBuilder(loginDialog.c0());
                builder.setMessage(R.string.user_might_already_exists);
                builder.setPositiveText(R.string.ok);
                builder.show();
                loginDialog.emailField.setError(loginDialog.j0(R.string.user_might_already_exists_short));
                loginDialog.emailField.requestFocus();
            } else {
                loginDialog.passwordField.setError(loginDialog.j0(R.string.error_incorrect_password));
                loginDialog.passwordField.requestFocus();
            }
        } else if (status == LoginUtility.LoginResponse.LoginStatus.LOCKED_TOO_MANY_ATTEMPTS) {
            loginDialog.passwordField.setError(loginDialog.j0(R.string.too_many_login_attempts_short));
            loginDialog.passwordField.requestFocus();
        } else if (status == LoginUtility.LoginResponse.LoginStatus.INVALID_USER_NAME_OR_PASSWORD) {
            loginDialog.passwordField.setError(loginDialog.j0(R.string.login_password_invalid));
            loginDialog.passwordField.requestFocus();
        }
    }
}
