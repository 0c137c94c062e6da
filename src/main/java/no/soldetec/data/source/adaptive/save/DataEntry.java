/*
 * One parsed data item: its key and an insertion-ordered map from field names to text values,
 * which stays null when the item has only a key.
 */
package no.soldetec.data.source.adaptive.save;

import java.util.LinkedHashMap;

public class DataEntry {
    public String key;
    public LinkedHashMap<String,String> value;

    public String getKey() {
        return key;
    }

    public LinkedHashMap<String,String> getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(LinkedHashMap<String,String> value) {
        this.value = value;
    }
}
