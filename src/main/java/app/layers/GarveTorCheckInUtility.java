/*
 * Holds static state shared across location updates (last fix, last alert time, stale-fix counter,
 * cached nearby points, a zone-33 UTM tile projection). It also offers two helpers: a substring
 * test for three region names, and a login with stored credentials that saves a successful session
 * id.
 */
package app.layers;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import app.layers2.LayerConfig;
import app.storage.GarveTorCredentials;
import app.storage.GarveTorCredentialsDao;
import auth.LoginService;
import auth.SessionLoginResponse;
import geo.utm.UtmTileProjection;
import no.soldetec.data.source.adaptive.LoginUtility;

public final class GarveTorCheckInUtility {
    public static Location lastLocation;
    public static long lastAlertTime;
    /**
     * Number of stale GPS fixes counted so far; a current fix resets it to zero.
     */
    public static int largeTimeDiffCount;
    public static ArrayList nearbyFeatures = new ArrayList();
    public static final UtmTileProjection utmProjection = new UtmTileProjection(33);

    public static boolean isFriluftsraad(String str) {
        Log.d("GarveTorCheckInUtility", "Checking friluftsraad " + str);
        return str.contains("Midt-Troms") || str.contains("Vester\u00e5len") || str.contains("Midtre H\u00e5logaland");
    }

    public static SessionLoginResponse loginWithStoredCredentials() {
        GarveTorCredentialsDao instance = GarveTorCredentialsDao.getInstance();
        GarveTorCredentials loadCredentials = instance.loadCredentials();
        if (loadCredentials == null) {
            return new SessionLoginResponse(LoginUtility.LoginResponse.LoginStatus.NO_CREDENTIALS, null, null);
        }
        SessionLoginResponse login = LoginService.login(loadCredentials.username, loadCredentials.password);
        // The session id is kept only on SUCCESS with a non-empty id, and any other response is
        // returned as is; when nothing is stored, NO_CREDENTIALS comes back without a login call.
        if (login.status == LoginUtility.LoginResponse.LoginStatus.SUCCESS && !TextUtils.isEmpty(login.sessionId)) {
            LayerConfig.setGarvetorSessionId(login.sessionId);
        }
        return login;
    }
}
