package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Small string, toast, inflation and fragment-transaction helpers shared by the whole app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Shows the string resource {@code resId} as a toast of the given length. */
    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** Shows {@code text} as a toast of the given length. */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Shows the string resource {@code resId} as a short message (a toast). */
    public static void showMessage(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    /** Inflates {@code layoutRes} with the parent's context. */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /** Starts a transaction on {@code manager}; {@code owner} is the manager that was null-checked. */
    public static FragmentTransaction beginTransaction(FragmentManager owner, FragmentManager manager) {
        if (owner == null) {
            throw new NullPointerException("fragment manager");
        }
        return manager.beginTransaction();
    }

    /** Same as {@link #beginTransaction(FragmentManager, FragmentManager)}. */
    public static FragmentTransaction newTransaction(FragmentManager owner, FragmentManager manager) {
        return beginTransaction(owner, manager);
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String concatInt(String first, int second) {
        return first + second;
    }

    public static String joinNumber(String first, long number) {
        return first + number;
    }

    /** The parts one after another, without separator. */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder toBuilder(String start) {
        return new StringBuilder(start);
    }

    /** A builder holding {@code text} followed by {@code suffix}. */
    public static StringBuilder withSuffix(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    /** A builder holding {@code text} followed by {@code separator}, for more to be appended. */
    public static StringBuilder concatWithSeparator(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    /** Appends {@code text} and {@code separator} to {@code builder} and returns the whole text. */
    public static String appendWithSeparator(StringBuilder builder, String text, String separator) {
        return builder.append(text).append(separator).toString();
    }

    /** Finishes a user agent: the builder's text, then the model, then the closing text. */
    public static String buildUserAgent(StringBuilder builder, String model, String end) {
        return builder.append(model).append(end).toString();
    }

    /** Appends a query value to a URL that ends with its parameter name (e.g. "...&SID="). */
    public static String appendQuery(String url, String value) {
        return url + value;
    }

    /** Fails with a NullPointerException when {@code value} is null. */
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Fails with a NullPointerException when {@code value} is null. */
    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Marks a value as used: it is only required to be there. */
    public static void use(Object value) {
    }

    /** Throws the error for a late-initialised property read before it was set. */
    public static void throwUninitialized(Object property) {
        throw new kotlin.UninitializedPropertyAccessException(
                "lateinit property " + property + " has not been initialized");
    }

    /** The name of a tile download error code (a tile load state). */
    public static String describeError(int code) {
        return describeStatus(code);
    }

    /** The name of a tile load state, as the tile loaders set it. */
    public static String describeStatus(int state) {
        switch (state) {
            case 1: return "OK";
            case 2: return "LOADING";
            case 3: return "OVERUSE_LONG_TERM";
            case 5: return "ACCESS_DENIED";
            case 6: return "NETWORK_ERROR";
            case 7: return "SERVER_MESSAGE";
            case 8: return "OUT_OF_MEMORY";
            case 9: return "NO_WIFI";
            case 11: return "NO_SESSION";
            case 12: return "OVERUSE_SHORT_TERM";
            case 13: return "FAILED";
            default: return "STATE_" + state;
        }
    }
}
