package app.settings;

import android.content.SharedPreferences;

/**
 * The signed-in session of the organisation data service, kept in the app's preferences so it
 * outlives a restart. Callers read the session under several names (h, sessionId,
 * currentSessionId, authToken, accountId, loginToken, userToken, loggedInUser, user); every one of
 * them holds the same value, set through setSessionId or setSessionToken, and null means signed
 * out. baatToken caches the map server token fetched with that session ("baatToken" in the preferences).
 */
public final class SettingsStore {
    public Object h, sessionId, currentSessionId, authToken, accountId, loginToken, userToken, loggedInUser, user;
    public Object baatToken;
    public final SharedPreferences preferences;
    // The area an import is limited to, and the data service URL the session belongs to.
    public Object area, serverUrl;

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.baatToken = preferences.getString("baatToken", null);
        this.serverUrl = preferences.getString("AdaptiveBackend", null);
        setSession(preferences.getString("gm_session_id", null));
    }

    public final String getSessionId() {
        return (String) sessionId;
    }

    public final void setSessionId(String sessionId) {
        setSession(sessionId);
        // A new session needs a new map server token.
        baatToken = null;
        preferences.edit().putString("gm_session_id", sessionId).remove("baatToken").commit();
    }

    public final void setSessionToken(String token) {
        setSessionId(token);
    }

    private void setSession(String session) {
        h = sessionId = currentSessionId = authToken = accountId = loginToken = userToken = loggedInUser = user = session;
    }
}
