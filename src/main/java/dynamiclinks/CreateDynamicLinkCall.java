package dynamiclinks;

import android.os.RemoteException;

import gmsconnection.RemoteCall;
import tasks.TaskSource;

public final class CreateDynamicLinkCall extends RemoteCall {
    public final String dynamicLink;

    public CreateDynamicLinkCall(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    @Override
    public final void execute(com.google.android.gms.common.internal.a_2 client,
            TaskSource taskCompletionSource) {
        // The client must be a DynamicLinksClientImpl; any other type throws ClassCastException.
        com.google.android.gms.common.internal.a_2 impl = (DynamicLinksClientImpl) client;
        // Each call gets a new callback binder, which carries this call's task source to the
        // service.
        DynamicLinksCallbacksImpl callbacks = new DynamicLinksCallbacksImpl(taskCompletionSource);
        String dynamicLink = this.dynamicLink;

        try {
            ((DynamicLinksServiceProxy) impl.l()).requestDynamicLink(callbacks, dynamicLink);
        } catch (RemoteException ignore) {
        }
    }
}
