package app.support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each call writes wrapper, name and the remaining arguments in a fixed order under its own
 * transaction code. The receiving side must read them in that same order.
 */
public final class TileServiceProxy extends f5.a_2 {
    public TileServiceProxy(IBinder binder, String name, int number) {
        super(binder, name, number);
    }

    public final a5.b_2 openCached(a5.d_2 wrapper, String name, int number) throws RemoteException {
        Parcel data = m();
        h5.a_2.c(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        // The reply's strong binder is read before the reply is recycled; reading after recycle()
        // is not allowed.
        Parcel reply = h(data, 2);
        a5.b_2 result = a5.d_2.p(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final a5.b_2 openRemote(a5.d_2 wrapper, String name, int number, a5.d_2 secondWrapper) throws RemoteException {
        Parcel data = m();
        h5.a_2.c(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        h5.a_2.c(data, secondWrapper);
        Parcel reply = h(data, 8);
        a5.b_2 result = a5.d_2.p(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final a5.b_2 openSource(a5.d_2 wrapper, String name, int number) throws RemoteException {
        Parcel data = m();
        h5.a_2.c(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        Parcel reply = h(data, 4);
        a5.b_2 result = a5.d_2.p(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    public final a5.b_2 openWithTimeout(a5.d_2 wrapper, String name, boolean flag, long longValue) throws RemoteException {
        Parcel data = m();
        h5.a_2.c(data, wrapper);
        data.writeString(name);
        // The boolean is sent as an int, 1 or 0.
        data.writeInt(flag ? 1 : 0);
        data.writeLong(longValue);
        Parcel reply = h(data, 7);
        a5.b_2 result = a5.d_2.p(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
