/*
 * Performs one Task-based request that hands a link string to the remote Dynamic Links service
 * over Binder. When the API client runs it, it builds a callbacks binder that holds the
 * TaskCompletionSource and sends both through the service proxy.
 */
package dynamiclinks;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CreateDynamicLinkCall extends TaskApiCall<com.google.android.gms.common.internal.GmsClient, Object> {
    public final String dynamicLink;

    public CreateDynamicLinkCall(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    @Override
    public final void doExecute(com.google.android.gms.common.internal.GmsClient client,
            TaskCompletionSource taskCompletionSource) {
        // The cast requires the client built for this API to be a DynamicLinksClientImpl, or it
        // throws ClassCastException.
        com.google.android.gms.common.internal.GmsClient impl = (DynamicLinksClientImpl) client;
        DynamicLinksCallbacksImpl callbacks = new DynamicLinksCallbacksImpl(taskCompletionSource);
        String dynamicLink = this.dynamicLink;

        try {
            ((DynamicLinksServiceProxy) impl.getService()).requestDynamicLink(callbacks, dynamicLink);
        } catch (RemoteException e) {
            // trySetException leaves a task that is already completed unchanged instead of
            // throwing.
            taskCompletionSource.trySetException(e);
        }
    }
}
