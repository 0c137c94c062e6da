/*
 * Three display choices: always, adaptive or never.
 */
package app.selection;

public enum DisplayMode {
    ALWAYS,
    ADAPTIVE,
    NEVER,
}
