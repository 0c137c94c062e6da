/*
 * Client-side Binder proxy whose two calls write a wrapper, a string, an int and a second wrapper
 * into a parcel, send it under transaction code 2 or 3, and read back one binder as an
 * IObjectWrapper.
 */
package app.support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zzc;

public final class RouteServiceProxy extends com.google.android.gms.internal.common.zza {
    public RouteServiceProxy(IBinder binder, String name, int number) {
        super(binder, name);
    }

    public final IObjectWrapper openCached(IObjectWrapper wrapper, String name, int number, IObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        zzc.zze(data, secondWrapper);
        // The two methods differ only in codes 2 and 3. The remote side picks the operation by
        // this code, so swapping the codes runs the other call, and the write order above must
        // match what that side reads.
        Parcel reply = zzB(2, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final IObjectWrapper openRemote(IObjectWrapper wrapper, String name, int number, IObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        zzc.zze(data, secondWrapper);
        Parcel reply = zzB(3, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
