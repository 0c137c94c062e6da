/*
 * Logs a user in off the main thread. doInBackground calls LoginService and, when that succeeds
 * with a non-empty session id, stores the id in LayerConfig and fetches user roles with it; every
 * other outcome becomes a LoginResponse carrying a failure status. onPostExecute runs on the main
 * thread and saves email, password, roles and user ids through the credentials DAO only on
 * SUCCESS. It then passes the response to the listener if one was given.
 */
package garvetor;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.layers2.LayerConfig;
import app.storage.GarveTorCredentialsDao;
import app.storage.GarveTorCredentials;
import auth.LoginService;
import auth.SessionLoginResponse;
import no.soldetec.ApplicationController;
import no.soldetec.data.source.adaptive.LoginUtility;
import no.soldetec.data.source.adaptive.LoginUtility.LoginResponse;
import no.soldetec.data.source.adaptive.LoginUtility.LoginResponse.LoginStatus;
import no.soldetec.data.source.adaptive.getuserdata.UserData;

public final class LoginTask extends AsyncTask<Void, Void, LoginResponse> {

	public final LoginResultListener callback;

	public final String email;
	public final String password;

	public LoginTask(final String email,
					 final String password,
					 final LoginResultListener cb) {
		this.email = email;
		this.password = password;
		callback = cb;
	}

	@Override
	public final LoginResponse doInBackground(final Void... voids) {
		LoginResponse response;
		final SessionLoginResponse sessionResponse = LoginService.login(email, password);
		if (sessionResponse.status == LoginStatus.SUCCESS) {
			final String sessionId = sessionResponse.sessionId;
			if (!TextUtils.isEmpty(sessionId)) {
				LayerConfig.setGarvetorSessionId(sessionId);
				response = LoginUtility
						.fetchUserRoles(null, sessionId,
								"https://outdoors.example",
								true);
				// Overwrites whatever status the role fetch set, so a successful login is reported
				// as SUCCESS even if that fetch returned another status.
				response.status = LoginStatus.SUCCESS;
			} else {
				// No session id: treated as a server denial
				response = new LoginResponse(
						LoginStatus.SERVER_DENIAL,
						"",
						null,
						null,
						null,
						null
				);
			}
		} else {
			// Carries the service's status and message through unchanged, along with any roles and
			// user data it returned.
			response = new LoginResponse(
					sessionResponse.status,
					sessionResponse.message,
					sessionResponse.roles,
					null,
					null,
					sessionResponse.userData
			);
		}
		return response;
	}

	@Override
	public final void onPostExecute(final LoginResponse response) {
		if (response.status == LoginStatus.SUCCESS) {
			final GarveTorCredentialsDao dao = (GarveTorCredentialsDao)
					ApplicationController.instance.getServiceRegistry().getDao("tellturcredentials");
			final GarveTorCredentials credentials = new GarveTorCredentials();
			credentials.username = email;
			credentials.password = password;
			credentials.roles = response.roles;
			final UserData userInfo = response.userData;
			// User ids are copied only when user data came back; otherwise they stay as the new
			// credentials object set them.
			if (userInfo != null) {
				credentials.userUuid = userInfo.getUuid();
				credentials.userId = userInfo.getId();
			}
			dao.saveCredentials(credentials);
		}
		if (callback != null) {
			callback.onLoginResult(response);
		}
	}
}
