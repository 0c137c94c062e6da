/*
 * Binder stub that decodes incoming transactions and hands each result to a ResultReceiver.
 * onTransact delegates to dispatchTransact, which answers the descriptor query with the interface
 * name, turns code 1 into onResult and passes every other code to Binder.
 */
package app.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public final class ResultReceiverStub extends Binder implements ResultCallback {
    public static final int DEFAULT_CODE = 0;

    public final ResultReceiver receiver;

    public ResultReceiverStub(ResultReceiver receiver) {
        this.receiver = receiver;
        // Registering under this descriptor lets queryLocalInterface return the stub itself to
        // callers in the same process.
        attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void onResult(int resultCode, Bundle resultData) {
        this.receiver.send(resultCode, resultData);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return dispatchTransact(code, data, reply, flags);
    }

    public final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Call codes from 1 to 16777215 must start with the matching interface token.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("android.support.v4.os.IResultReceiver");
        }
        // 1598968902 is the interface descriptor transaction
        if (code != 1598968902) {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Parcel layout for code 1: the result code, then a flag int; a nonzero flag means a
            // Bundle follows, and 0 gives null.
            onResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }
        reply.writeString("android.support.v4.os.IResultReceiver");
        return true;
    }
}
