/*
 * Carries the content of a save reply: a success flag, exceptions, a type string, a list of
 * AdaptiveRecord records, a list of DataEntry items and a total. The annotated setters route
 * records and data through their own deserializers instead of Jackson's default list binding. Keys
 * with no matching property are ignored.
 */
package no.soldetec.data.source.adaptive.save;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import no.soldetec.data.source.adaptive.AdaptiveException;
import no.soldetec.data.source.adaptive.AdaptiveRecord;
import no.soldetec.data.source.adaptive.AdaptiveRecordDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveContent {
    public boolean success;
    public AdaptiveException exceptions[];
    public AdaptiveException exception;
    public String type;
    public List<AdaptiveRecord> records;
    public List<DataEntry> data;
    /**
     * Starts at 0, so a reply without total reads as zero.
     */
    public int total = 0;

    public List<DataEntry> getData() {
        return data;
    }

    public AdaptiveException getException() {
        return exception;
    }

    public AdaptiveException[] getExceptions() {
        return exceptions;
    }

    public List<AdaptiveRecord> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public String get__type() {
        return type;
    }

    /**
     * Jackson hands the raw data array to DataDeserializer, and the ArrayList of DataEntry it
     * builds is passed in here.
     */
    @JsonProperty("data")
    @JsonDeserialize(using = DataDeserializer.class)
    public void setData(List<DataEntry> data) {
        this.data = data;
    }

    public void setException(AdaptiveException exception) {
        this.exception = exception;
    }

    public void setExceptions(AdaptiveException[]  exceptions) {
        this.exceptions = exceptions;
    }

    /**
     * records is built by AdaptiveRecordDeserializer rather than by Jackson's element binding.
     */
    @JsonProperty("records")
    @JsonDeserialize(using = AdaptiveRecordDeserializer.class)
    public void setRecords(List<AdaptiveRecord> records) {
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
