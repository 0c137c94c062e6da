/*
 * Client-side proxy for the remote Dynamic Links service that sends each request through the
 * binder it wraps.
 */
package dynamiclinks;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamicLinksServiceProxy implements IInterface {
    public final IBinder delegate;

    public DynamicLinksServiceProxy(IBinder iBinder) {
        this.delegate = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return delegate;
    }

    /**
     * Sends the callback binder and the link to the remote service (transaction 1).
     */
    public final void requestDynamicLink(DynamicLinksCallbacksImpl callbacks, String link) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        // The token, the callback binder and the link are written in this order, which sets the
        // layout of transaction 1.
        parcel.writeInterfaceToken("com.google.firebase.dynamiclinks.internal.IDynamicLinksService");
        parcel.writeStrongBinder(callbacks);
        parcel.writeString(link);

        Parcel parcel2 = Parcel.obtain();
        try {
            // Flag 0 makes this a two-way call that blocks until the reply parcel is filled.
            delegate.transact(1, parcel, parcel2, 0);
            // readException rethrows an exception that the service wrote into the reply, so a
            // failure on the service side surfaces here.
            parcel2.readException();
        } finally {
            // Both parcels come from Parcel.obtain's pool and are returned even when transact or
            // readException throws.
            parcel.recycle();
            parcel2.recycle();
        }

    }
}
