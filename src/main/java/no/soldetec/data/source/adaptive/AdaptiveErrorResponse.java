/*
 * Holds an error reply: an exception type, a message and a stack trace, each bound from a
 * capitalised JSON key through its setter.
 */
package no.soldetec.data.source.adaptive;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdaptiveErrorResponse
{

    /**
     * Fields start as empty strings, so a key missing from the JSON reads back as "" instead of
     * null.
     */
    public String exceptionType = "";
    public String message = "";
    public String stackTrace = "";

    public String getExceptionType()
    {
        return exceptionType;
    }

    public String getMessage()
    {
        return message;
    }

    public String getStackTrace()
    {
        return stackTrace;
    }

    @JsonProperty("ExceptionType")
    public void setExceptionType(String exceptionType)
    {
        this.exceptionType = exceptionType;
    }

    @JsonProperty("Message")
    public void setMessage(String message)
    {
        this.message = message;
    }

    @JsonProperty("StackTrace")
    public void setStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }

}
