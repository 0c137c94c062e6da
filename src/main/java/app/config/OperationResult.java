/*
 * Three outcome values: OK, ERROR and NO_PARENT_OBJECTS.
 */
package app.config;

public enum OperationResult {
    OK,
    ERROR,
    NO_PARENT_OBJECTS
}
