/*
 * Holds the body of the theme lookup response: status flags, errors, data entries and column type
 * records. Binding records fills a uuid-to-type map that DigTheme.convertTypes hands to each
 * Column, and the theme itself arrives as a string in the first data entry.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import java.util.HashMap;
import java.util.List;

import no.soldetec.data.source.adaptive.AdaptiveException;

public class GetDigiThemeContent {

    private String __type;
    private boolean success;
    private boolean sessionExpired;
    private AdaptiveException exception;
    private AdaptiveException[] exceptions;
    private int total = 0;
    private List<Data> data;
    private List<DataColumnType> records;
    /**
     * Created eagerly so getColumnTypes returns an empty map, not null, when no records were
     * bound.
     */
    private HashMap<String,String> columnTypes = new HashMap<>();

    /**
     * Returns the value of the first data entry only, or null when the list is empty; requires
     * data to be set.
     */
    public String getDigThemeJson() {
        if (data.size() > 0) {
            return data.get(0).getValue();
        } else {
            return null;
        }
    }

    /**
     * Besides storing the list, indexes each record's value by its uuid, so a duplicate uuid keeps
     * the last value; the map is never cleared, so repeated calls add to earlier entries.
     */
    public void setRecords(List<DataColumnType> records) {
        this.records = records;

        for (DataColumnType dataColumnType : records) {
            columnTypes.put(dataColumnType.getUuid(),dataColumnType.getValue());
        }
    }

    public HashMap<String,String> getColumnTypes() {
        return columnTypes;
    }

    /**
     * One key and value entry of the data list, with __type kept as received.
     */
    public static class Data {
        private String __type;
        private String key;
        private String value;


        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String get__type() {
            return __type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void set__type(String __type) {
            this.__type = __type;
        }
    }

    public List<Data> getData() {
        return data;
    }

    public AdaptiveException getException() {
        return exception;
    }

    public AdaptiveException[] getExceptions() {
        return exceptions;
    }

    public List<DataColumnType> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public String get__type() {
        return __type;
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setException(AdaptiveException exception) {
        this.exception = exception;
    }

    public void setExceptions(AdaptiveException[] exceptions) {
        this.exceptions = exceptions;
    }

    public void setSessionExpired(boolean sessionExpired) {
        this.sessionExpired = sessionExpired;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void set__type(String __type) {
        this.__type = __type;
    }
}
