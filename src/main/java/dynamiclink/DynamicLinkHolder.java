package dynamiclink;

import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

public final class DynamicLinkHolder {
    public final DynamicLinkData dynamicLinkData;

    public DynamicLinkHolder(DynamicLinkData dynamicLinkData) {
        // This changes the passed object: a zero h is replaced with the current time in
        // milliseconds.
        if (dynamicLinkData.h == 0) {
            dynamicLinkData.h = System.currentTimeMillis();
        }
        this.dynamicLinkData = dynamicLinkData;
    }
}
