package ui.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Messages posted here are handled on the thread of the given looper.
 */
public class LooperHandler extends Handler
{

    // Every variant value sets the handler up the same way.
    public LooperHandler(Looper looper, int variant)
    {
        super(looper);
        Looper.getMainLooper();
    }

    // Every variant value sets the handler up the same way.
    public LooperHandler(Looper looper, Handler.Callback callback, int variant)
    {
        super(looper, callback);
        Looper.getMainLooper();
    }

}
