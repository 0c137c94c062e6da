/*
 * Enumerates the outcome codes an operation can report.
 */
package garvetor;

public enum OperationResult
{
    OK,
    ERROR,
    NO_PARENT_OBJECTS
}
