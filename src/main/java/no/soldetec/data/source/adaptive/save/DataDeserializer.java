/*
 * Reads the JSON array under data token by token into a list of DataEntry objects. In each object
 * the value of a leading key field becomes the entry key. Every later field becomes a name-to-text
 * pair in the entry's value map.
 */
package no.soldetec.data.source.adaptive.save;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataDeserializer extends JsonDeserializer {
    @Override
    public final Object deserialize(JsonParser jp, DeserializationContext context) throws IOException {
        ArrayList<DataEntry> result = new ArrayList<>();
        // Steps from the array's opening token to its first element. An empty array yields
        // END_ARRAY here, so an empty list is returned.
        JsonToken obj = jp.nextToken();

        outer:
        while (obj != null && obj != JsonToken.END_ARRAY) {
            DataEntry dataEntry = new DataEntry();
            do {
                if (obj == JsonToken.START_OBJECT) {
                    obj = jp.nextToken();
                    // Only a first field named key is recognised. {"key":"k1","a":"x","b":null}
                    // gives key k1 and value {a=x, b=null}, but an object whose first field has
                    // another name is added with a null key and a null value.
                    if (jp.getCurrentName().equals("key")) {
                        obj = jp.nextValue();
                        dataEntry.setKey(jp.getText());
                        obj = jp.nextToken();
                        while (obj != null && obj != JsonToken.END_OBJECT) {
                            String owner;
                            String name = jp.getCurrentName();
                            obj = jp.nextValue();
                            owner = jp.getText();

                            // getText renders numbers and booleans as text such as "5" or "true",
                            // and a JSON null as "null". That text, or the string "null", is
                            // stored as a real null. For a repeated field name, the first
                            // occurrence is kept.
                            if (owner.equals("null")) {
                                if (dataEntry.value == null) {
                                    dataEntry.value = new LinkedHashMap<String, String>();
                                }
                                if (!dataEntry.value.containsKey(name)) {
                                    dataEntry.value.put(name, null);
                                }
                            } else {
                                if (dataEntry.value == null) {
                                    dataEntry.value =new LinkedHashMap<String, String>();
                                }
                                if (!dataEntry.value.containsKey(name)) {
                                    dataEntry.value.put(name, owner);
                                }
                            }
                            obj = jp.nextToken();
                        }
                        obj = jp.nextToken();
                    }


                    result.add(dataEntry);
                    continue outer;
                }
                obj = jp.nextToken();
            } while (obj != JsonToken.END_ARRAY);

            break;
        }



        return result;
    }
}
