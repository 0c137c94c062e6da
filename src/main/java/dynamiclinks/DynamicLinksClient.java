/*
 * GoogleApi type for Dynamic Links. Its static Api descriptor is built once at class load from a
 * client factory and a new client key, and the constructor passes it straight to GoogleApi.
 */
package dynamiclinks;

import android.content.Context;
import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.GoogleApi;
import gmsbuilders.ClientFactory;

public final class DynamicLinksClient extends GoogleApi {
    public static final Api API;

    public DynamicLinksClient(Context context, Api api, Api.ApiOptions options, GoogleApi.Settings settings) {
        super(context, api, options, settings);
    }

    static {
        Api.ClientKey key = new Api.ClientKey();
        ClientFactory clientBuilder = new ClientFactory(7);
        API = new Api("DynamicLinks.API", clientBuilder, key);
    }
}
