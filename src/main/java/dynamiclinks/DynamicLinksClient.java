package dynamiclinks;

import android.content.Context;
import android.support.v4.media.session.j_2;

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
    public static final j_2 API;

    public DynamicLinksClient(Context context, j_2 api, ClientOptions options, ApiSettings settings) {
        super(context, api, options, settings);
    }

    static {
        ApiKey key = new ApiKey();
        ClientFactory clientBuilder = new ClientFactory(7);
        API = new j_2("DynamicLinks.API", clientBuilder, key);
    }
}
