/*
 * Binder interface that passes on a result code with an optional Bundle.
 */
package app.callback;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

    public interface ResultCallback extends IInterface {
        void onResult(int resultCode, Bundle resultData) throws RemoteException;
    }
