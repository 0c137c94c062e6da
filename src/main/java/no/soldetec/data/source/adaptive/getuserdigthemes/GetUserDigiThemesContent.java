/*
 * Carries the content of a reply that lists a user's themes: a success flag, exception fields, a
 * type string, the UserDigiTheme records and a total count. Keys with no matching property are
 * ignored, and __type maps to type through set__type.
 */
package no.soldetec.data.source.adaptive.getuserdigthemes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import no.soldetec.data.source.adaptive.AdaptiveException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserDigiThemesContent {
    public boolean success;
    public AdaptiveException exceptions[];
    public AdaptiveException exception;
    public String type;
    public List<UserDigiTheme> records;
    /**
     * Starts at 0, so a reply without total reads as zero. It is a separate count from records and
     * is not derived from the list size.
     */
    public int total = 0;

    public AdaptiveException getException() {
        return exception;
    }

    public AdaptiveException[] getExceptions() {
        return exceptions;
    }

    public List<UserDigiTheme> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public String get__type() {
        return type;
    }

    public void setException(AdaptiveException exception) {
        this.exception = exception;
    }

    public void setExceptions(AdaptiveException[]  exceptions) {
        this.exceptions = exceptions;
    }

    public void setRecords(List<UserDigiTheme> records) {
        this.records = records;
    }

    public void setSessionExpired(boolean sessionExpired) {

    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void set__type(String type) {
        this.type = type;
    }
}
