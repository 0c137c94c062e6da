/*
 * Four outcome states: success, server error, communication error and unknown error.
 */
package app.config;

public enum ResultStatus {
    Success,
    ServerError,
    CommunicationError,
    UnknownError
}
