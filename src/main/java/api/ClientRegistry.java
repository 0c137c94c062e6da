package api;

import com.google.android.gms.common.api.internal.ApiKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client connections of Play services' API manager, by the key of their API.
 */
public final class ClientRegistry {
    public final Map<ApiKey, ClientConnection> connections = new ConcurrentHashMap<>();
}
