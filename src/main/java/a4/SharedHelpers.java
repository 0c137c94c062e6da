package a4;

import android.content.Context;
import android.widget.Toast;

import java.util.Objects;

/**
 * Two small shared helpers of the app under a shortened name: u checks that a value the caller
 * goes on to rely on is there, v shows a toast with a string resource.
 */
public final class SharedHelpers {

    public static void u(Object value) {
        Objects.requireNonNull(value);
    }

    public static void v(Context context, int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }
}
