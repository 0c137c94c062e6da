package auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows toasts on the main thread for code running on other threads. A message carries the string
 * resource id in arg1, the toast duration in arg2 and the context in obj.
 */
public final class ToastHandler extends Handler {

    public ToastHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText((Context) msg.obj, msg.arg1, msg.arg2).show();
    }
}
