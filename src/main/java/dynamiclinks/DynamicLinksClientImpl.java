package dynamiclinks;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Client implementation for FirebaseDynamicLinks.
 *
 */
public final class DynamicLinksClientImpl extends com.google.android.gms.common.internal.GmsClient {

    public DynamicLinksClientImpl(Context context, Looper looper, int apiVersion, ClientSettings config, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, apiVersion, config, connectionCallbacks, connectionFailedListener);
    }

    // version code the service must have
    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    // interface descriptor of the remote service
    @Override
    public final String getServiceDescriptor() {
        // This must equal the token DynamicLinksServiceProxy writes and the descriptor queried in
        // createServiceInterface(), or the service will not accept calls.
        return "com.google.firebase.dynamiclinks.internal.IDynamicLinksService";
    }

    // intent action that binds the service
    @Override
    public final String getStartServiceAction() {
        return "com.google.firebase.dynamiclinks.service.START";
    }

    // wraps the binder in the service proxy
    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // A null binder yields no interface.
        if (binder == null) {
            return null;
        }
        // Within one process, queryLocalInterface returns the attached local object. Across
        // processes it returns null, so the binder is wrapped in a new proxy.
        IInterface iInterface = binder.queryLocalInterface("com.google.firebase.dynamiclinks.internal.IDynamicLinksService");
        if (iInterface instanceof DynamicLinksServiceProxy) {
            return (DynamicLinksServiceProxy) iInterface;
        }
        else {
            return new DynamicLinksServiceProxy(binder);
        }
    }
}
