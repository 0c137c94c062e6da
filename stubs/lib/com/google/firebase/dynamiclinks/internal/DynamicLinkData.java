// Stand-in for com.google.firebase:firebase-dynamic-links' DynamicLinkData (the library is not
// served here): the link data an intent may carry as marshalled bytes in its
// "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA" extra. Only the members the app uses, and a
// parcel form that reads back what writeToParcel wrote.
package com.google.firebase.dynamiclinks.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class DynamicLinkData implements SafeParcelable {
    public static final Parcelable.Creator<DynamicLinkData> CREATOR = new Parcelable.Creator<DynamicLinkData>() {
        @Override
        public DynamicLinkData createFromParcel(Parcel in) {
            // Reads the six fields back in the plain order writeToParcel writes them. There is no
            // SafeParcel object header and there are no field ids, as the library's class uses, so
            // bytes written by the library are not read as the library reads them.
            return new DynamicLinkData(in.readString(), in.readString(), in.readInt(), in.readLong(),
                    in.readBundle(DynamicLinkData.class.getClassLoader()), in.readString());
        }

        @Override
        public DynamicLinkData[] newArray(int size) {
            return new DynamicLinkData[size];
        }
    };

    private final String dynamicLink;
    private final String deepLink;
    private final int minVersion;
    private long clickTimestamp;
    private final Bundle extensionBundle;
    private final String redirectUrl;

    public DynamicLinkData(String dynamicLink, String deepLink, int minVersion, long clickTimestamp,
            Bundle extensionBundle, String redirectUrl) {
        this.dynamicLink = dynamicLink;
        this.deepLink = deepLink;
        this.minVersion = minVersion;
        this.clickTimestamp = clickTimestamp;
        this.extensionBundle = extensionBundle;
        this.redirectUrl = redirectUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public void setClickTimestamp(long clickTimestamp) {
        this.clickTimestamp = clickTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dynamicLink);
        out.writeString(deepLink);
        out.writeInt(minVersion);
        out.writeLong(clickTimestamp);
        out.writeBundle(extensionBundle);
        out.writeString(redirectUrl);
    }
}
