/*
 * A Jackson-bound key and value, both strings; any other JSON fields are ignored and do not fail
 * deserialization.
 */
package no.soldetec.data.source.adaptive.getdigithemebyuuid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One key/value setting of a theme or column configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigKeyValue {

    /**
     * Null until Jackson or a caller sets it.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
