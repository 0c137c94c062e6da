package com.android.billingclient.api;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;

import api.ClientConnection;
import api.ClientRegistry;

/**
 * The app's version and site info (an app class under a shortened name, not part of Play
 * Billing), read from R.string.serverAppInfoUrl by android.support.v4.media.g_2 case 26 and
 * handed out by ApplicationModel.getBillingClient. The GMS sign-in cases 17 and 19 of g_2 use
 * the same fields as the connection state of a client (e connected, f the client, g its key,
 * h the account accessor, i the scopes, j the client registry).
 */
public final class c_2 {
    /** forceUpgrade: the "new version" prompt can't be put off. */
    public boolean e;
    /** versionName (String). */
    public Object f;
    /** messageNo (String): the prompt in Norwegian. */
    public Object g;
    /** versionCode (Integer) of the newest version. */
    public Object h;
    /** adaptiveSites: ArrayList of PlaceSection (title = name, subtitle = url, items = its GUIs). */
    public Object i;
    /** messageEn (String): the prompt in other languages. */
    public Object j;

    /**
     * Sign-in of the client failed (g_2 case 19): the client is disconnected and its connection
     * told of the failure.
     */
    public final void c(ConnectionResult result) {
        ClientConnection connection = ((ClientRegistry) j).connections.get((ApiKey) g);
        if (connection != null) {
            ((Api.Client) f).disconnect("onSignInFailed with " + result);
            connection.onConnectionFailed(result, null);
        }
    }
}
