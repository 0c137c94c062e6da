/*
 * Three directions, UP, LEFT and DOWN, that a menu can open in.
 */
package app.mapbuttons;

public enum MenuDirection {
    UP,
    LEFT,
    DOWN
}
