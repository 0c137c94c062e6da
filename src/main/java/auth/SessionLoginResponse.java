package auth;

import no.soldetec.data.source.adaptive.LoginUtility;

/**
 * This class extends the LoginResponse class and adds a field for the session id.
 */
public final class SessionLoginResponse extends LoginUtility.LoginResponse {
    public final String sessionId;

    public SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus status, String description, String sessionId) {
        // Only the status and description reach the parent; the other four parent fields stay
        // null.
        super(status, description, null, null, null, null);
        this.sessionId = sessionId;
    }
}
