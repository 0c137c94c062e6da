/*
 * Carries the content of a user-data reply: a success flag, one exception plus an exception array,
 * a type string and the list of Data items. Jackson fills it through the setters. Because
 * get__type and set__type name the property __type, the JSON key __type is written into the type
 * field.
 */
package no.soldetec.data.source.adaptive.getuserdata;

import java.util.List;

import no.soldetec.data.source.adaptive.AdaptiveException;

public class GetUserDataContent {
    public boolean success;
    public AdaptiveException exceptions[];
    public AdaptiveException exception;
    public String type;
    public List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public AdaptiveException getException() {
        return exception;
    }

    public AdaptiveException[] getExceptions() {
        return exceptions;
    }

    public String get__type() {
        return type;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setException(AdaptiveException exception) {
        this.exception = exception;
    }

    public void setExceptions(AdaptiveException[]  exceptions) {
        this.exceptions = exceptions;
    }

    public void setSessionExpired(boolean sessionExpired) {

    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void set__type(String type) {
        this.type = type;
    }
}
