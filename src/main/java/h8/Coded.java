/*
 * Exposes a single integer code for implementers.
 */
package h8;

public interface Coded {

    public abstract int getCode();

}
