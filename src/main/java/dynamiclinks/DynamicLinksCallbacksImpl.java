package dynamiclinks;

import tasks.TaskSource;

public final class DynamicLinksCallbacksImpl extends DynamicLinksCallbacksStub {
    public final TaskSource taskCompletionSource;

    public DynamicLinksCallbacksImpl(TaskSource taskCompletionSource) {
        // Attaching the descriptor lets queryLocalInterface return this object within the same
        // process.
        attachInterface(this, "com.google.firebase.dynamiclinks.internal.IDynamicLinksCallbacks");
        this.taskCompletionSource = taskCompletionSource;
    }
}
