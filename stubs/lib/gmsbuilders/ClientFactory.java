// Stand-in for the client builder inside com.google.firebase:firebase-dynamic-links (which no
// registry here serves), under the name the in-tree dynamic-links copies use. Kind 7, the only one
// they make, builds the Dynamic Links service client.
package gmsbuilders;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import dynamiclinks.DynamicLinksClientImpl;

public final class ClientFactory extends Api.AbstractClientBuilder {
    /** The Play services id of the Dynamic Links service. */
    private static final int DYNAMIC_LINKS_SERVICE_ID = 131;

    public final int kind;

    public ClientFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        if (kind != 7) {
            throw new UnsupportedOperationException("No client of kind " + kind);
        }
        return new DynamicLinksClientImpl(context, looper, DYNAMIC_LINKS_SERVICE_ID, settings, connectedListener,
                connectionFailedListener);
    }
}
