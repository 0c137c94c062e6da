/*
 * Holds a single attribute id as a shared constant array.
 */
package app.selection;

public abstract class ListAttrs {
    public static final int[] ATTRS = {2130969442};
}
