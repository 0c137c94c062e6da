package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.text.Format;
import java.util.List;

/**
 * Small list, number-format, preference and message helpers shared by the whole app. A few
 * constructors also take a ListUtils (always null) only to pick their overload.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** The element {@code n} places from the end: 1 is the last one. */
    public static <T> T getFromEnd(List<T> list, int n) {
        return list.get(list.size() - n);
    }

    /** Same as {@link #getFromEnd(List, int)}. */
    public static <T> T fromEnd(List<T> list, int n) {
        return getFromEnd(list, n);
    }

    /** Same as {@link #getFromEnd(List, int)}. */
    public static <T> T element(List<T> list, int n) {
        return getFromEnd(list, n);
    }

    /** Same as {@link #getFromEnd(List, int)}. */
    public static <T> T get(List<T> list, int n) {
        return getFromEnd(list, n);
    }

    /** Appends {@code format}'s text for {@code value} and then {@code unit}; returns the whole text. */
    public static String appendFormatted(Format format, double value, StringBuilder sb, String unit) {
        return sb.append(format.format(value)).append(unit).toString();
    }

    /** Same as {@link #appendFormatted(Format, double, StringBuilder, String)}. */
    public static String formatWithUnit(Format format, double value, StringBuilder sb, String unit) {
        return appendFormatted(format, value, sb, unit);
    }

    /** Same as {@link #appendFormatted(Format, double, StringBuilder, String)}. */
    public static String formatValue(Format format, double value, StringBuilder sb, String unit) {
        return appendFormatted(format, value, sb, unit);
    }

    /** Same as {@link #appendFormatted(Format, double, StringBuilder, String)}. */
    public static String formatWithSuffix(Format format, double value, StringBuilder sb, String suffix) {
        return appendFormatted(format, value, sb, suffix);
    }

    /** The three parts one after another. */
    public static String join(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    /** Same as {@link #join(Object, Object, Object)}. */
    public static String concat(Object first, Object second, Object third) {
        return join(first, second, third);
    }

    public static String formatIndexMessage(String indexLabel, int index, String sizeLabel, int size) {
        return indexLabel + index + sizeLabel + size;
    }

    public static String formatParamMessage(String label, int value, String end) {
        return label + value + end;
    }

    /** Adds both ids to {@code list}, {@code first} before {@code second}. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void addPair(int first, List list, int second) {
        list.add(first);
        list.add(second);
    }

    /** Reads the int preference named by the builder's text followed by {@code key}. */
    public static int readPrefInt(StringBuilder prefix, String key, SharedPreferences prefs, int defaultValue) {
        return prefs.getInt(prefix.append(key).toString(), defaultValue);
    }

    /** Same as {@link #readPrefInt(StringBuilder, String, SharedPreferences, int)}. */
    public static int getIntPreference(StringBuilder prefix, String key, SharedPreferences prefs, int defaultValue) {
        return readPrefInt(prefix, key, prefs, defaultValue);
    }

    /** Fails with a NullPointerException when {@code value} is null. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Shows {@code text} as a toast of the given length. */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Shows {@code text} as a short message (a toast). */
    public static void showMessage(Context context, CharSequence text, int duration) {
        showToast(context, text, duration);
    }
}
