/*
 * Binder callback object sent to the remote service. It attaches itself under the callbacks
 * interface descriptor and keeps the TaskCompletionSource of the call that built it.
 */
package dynamiclinks;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class DynamicLinksCallbacksImpl extends DynamicLinksCallbacksStub {
    public final TaskCompletionSource taskCompletionSource;

    public DynamicLinksCallbacksImpl(TaskCompletionSource taskCompletionSource) {
        attachInterface(this, "com.google.firebase.dynamiclinks.internal.IDynamicLinksCallbacks");
        this.taskCompletionSource = taskCompletionSource;
    }
}
