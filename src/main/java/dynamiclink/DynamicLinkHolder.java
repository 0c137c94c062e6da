package dynamiclink;

import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

public final class DynamicLinkHolder {
    public final DynamicLinkData dynamicLinkData;

    public DynamicLinkHolder(DynamicLinkData dynamicLinkData) {
        // This changes the passed object: a zero click timestamp is replaced with the current
        // time in milliseconds.
        if (dynamicLinkData.getClickTimestamp() == 0) {
            dynamicLinkData.setClickTimestamp(System.currentTimeMillis());
        }
        this.dynamicLinkData = dynamicLinkData;
    }
}
