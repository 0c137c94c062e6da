// Stand-in for com.google.firebase:firebase-dynamic-links' FirebaseDynamicLinks (the library is
// not served here). Resolving a short link needs Google's service, which is not here: a link
// given as a Uri resolves to no pending link. Link data carried in an intent is read by the caller
// (see DynamicLinkData).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    /** Completes at once with no pending link (null). */
    public Task<Object> getDynamicLink(Uri dynamicLink) {
        return Tasks.forResult(null);
    }
}
