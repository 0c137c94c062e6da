package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import adaptive.dialogs.ExportDigthemeDialog;
import app.dravetra.AppUtil;

/**
 * The app's broadcast receivers that hold one owner (not an AppCompat class); kind 3 is the
 * connectivity receiver of the registration export dialog, registered while it is resumed.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public ConnectivityReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** The network changed: the no-Wi-Fi notice shows while there is no Wi-Fi. */
    @Override
    public void onReceive(Context context, Intent intent) {
        ExportDigthemeDialog dialog = (ExportDigthemeDialog) owner;
        if (dialog.noWifiText != null) {
            dialog.noWifiText.setVisibility(AppUtil.isWifiConnected() ? View.GONE : View.VISIBLE);
        }
    }
}
