/*
 * Client-side Binder proxy with four calls, each writing its arguments into a parcel from zza(),
 * sending it under a fixed transaction code through zzB, and reading one binder from the reply as
 * an IObjectWrapper. openCached and openSource write the same wrapper, string and int but use
 * codes 2 and 4. openRemote adds a second wrapper and uses code 8, and openWithTimeout sends a
 * boolean and a long under code 7.
 */
package app.support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zzc;

public final class TileServiceProxy extends com.google.android.gms.internal.common.zza {
    public TileServiceProxy(IBinder binder, String name, int number) {
        super(binder, name);
    }

    public final IObjectWrapper openCached(IObjectWrapper wrapper, String name, int number) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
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
        Parcel reply = zzB(8, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final IObjectWrapper openSource(IObjectWrapper wrapper, String name, int number) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        // The arguments match openCached, so code 4 is the only thing that makes the remote side
        // run a different operation.
        Parcel reply = zzB(4, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final IObjectWrapper openWithTimeout(IObjectWrapper wrapper, String name, boolean flag, long longValue) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, wrapper);
        data.writeString(name);
        // The flag is sent as the int 1 for true and 0 for false, in the position where the remote
        // side reads its next value.
        data.writeInt(flag ? 1 : 0);
        data.writeLong(longValue);
        Parcel reply = zzB(7, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
