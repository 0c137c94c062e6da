package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One record of the column type table: the uuid of a data type and its type name (serial,
 * integer, decimal, date, list, ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataColumnType {

    private String uuid;
    private String value;

    public String getUuid() {
        return uuid;
    }

    public String getValue() {
        return value;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
