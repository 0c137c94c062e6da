/*
 * Two write modes, INSERT and UPDATE, with no fields or behavior of their own.
 */
package app.config;

public enum WriteMode {
    INSERT,
    UPDATE
}
