/*
 * Two constant attribute id arrays: a two-entry primary set and a seven-entry extended set.
 */
package app.theme;

public abstract class ThemeAttrs {
    public static final int[] ATTRS_PRIMARY = {
        2130969233,
        2130969720,
    };

    public static final int[] ATTRS_EXTENDED = {
        16842931,
        2130969249,
        2130969250,
        2130969252,
        2130969301,
        2130969312,
        2130969313,
    };
}
