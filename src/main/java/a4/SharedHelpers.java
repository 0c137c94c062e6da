package a4;

import android.content.Context;
import android.widget.Toast;

import java.util.Objects;

/**
 * Two small shared helpers of the app: requireNonNull checks that a value the caller
 * goes on to rely on is there, showToast shows a toast with a string resource.
 */
public final class SharedHelpers {

    public static void requireNonNull(Object value) {
        Objects.requireNonNull(value);
    }

    public static void showToast(Context context, int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }
}
