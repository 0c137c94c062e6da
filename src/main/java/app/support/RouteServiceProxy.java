package app.support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both calls write the second wrapper after the number. They differ only in transaction code, 2 or
 * 3.
 */
public final class RouteServiceProxy extends f5.a_2 {
    public RouteServiceProxy(IBinder binder, String name, int number) {
        super(binder, name, number);
    }

    public final a5.b_2 openCached(a5.d_2 wrapper, String name, int number, a5.d_2 secondWrapper) throws RemoteException {
        Parcel data = m();
        h5.a_2.c(data, wrapper);
        data.writeString(name);
        data.writeInt(number);
        h5.a_2.c(data, secondWrapper);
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
        Parcel reply = h(data, 3);
        a5.b_2 result = a5.d_2.p(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
