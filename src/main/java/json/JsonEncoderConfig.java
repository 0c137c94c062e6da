package json;

import java.util.HashMap;

import app.json.EntryEncoder;
import app.json.PrimitiveEncoder;

/**
 * What a JSON encoding run uses: the object and value encoders by class, the encoder for a class
 * with neither (it fails, naming the class), and whether null fields are left out.
 */
public final class JsonEncoderConfig {
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();
    public final EntryEncoder fallbackEncoder = new EntryEncoder(0);
    public boolean ignoreNullValues = false;

    public JsonEncoderConfig() {
        // Strings and Booleans are written as plain JSON values.
        valueEncoders.put(String.class, new PrimitiveEncoder(0));
        valueEncoders.put(Boolean.class, new PrimitiveEncoder(1));
    }
}
