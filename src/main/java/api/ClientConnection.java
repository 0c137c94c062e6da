package api;

import com.google.android.gms.common.ConnectionResult;

/**
 * One client connection kept by a ClientRegistry (Play services' API manager), told when the
 * connection to its service failed.
 */
public interface ClientConnection {
    void onConnectionFailed(ConnectionResult result, Exception exception);
}
