// Stand-in for the binder base class inside com.google.firebase:firebase-dynamic-links (which no
// registry here serves), under the name the in-tree dynamic-links copies use: a Binder that is its
// own interface, so a subclass can attach itself as the local interface of its descriptor.
package gmsbinder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderBase extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
