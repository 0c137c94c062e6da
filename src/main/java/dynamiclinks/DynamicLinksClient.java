package dynamiclinks;

import android.content.Context;
import com.google.android.gms.common.api.Api;

import gmsapi.ApiClient;
import gmsapi.ApiSettings;
import gmsapi.ClientOptions;
import gmsbuilders.ClientFactory;
import gmskeys.ApiKey;

public final class DynamicLinksClient extends ApiClient {
    /**
     * A single API descriptor, built once in the static initializer and shared by every client
     * instance.
     */
    public static final Api API;

    public DynamicLinksClient(Context context, Api api, ClientOptions options, ApiSettings settings) {
        super(context, api, options, settings);
    }

    static {
        ApiKey key = new ApiKey();
        ClientFactory clientBuilder = new ClientFactory(7);
        API = new Api("DynamicLinks.API", clientBuilder, key);
    }
}
