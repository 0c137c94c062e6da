/*
 * Writes a String (kind 0) or a Boolean (any other kind) as one bare value through the
 * PrimitiveWriter passed in, such as JsonDataEncoderContext.
 */
package app.json;

import encoding.fields.PrimitiveWriter;
import com.google.firebase.encoders.ValueEncoder;

import java.io.IOException;

public final class PrimitiveEncoder implements ValueEncoder {
    public final int kind;
    public PrimitiveEncoder(int version) {
        kind = version;
    }
    @Override
    public final void encode(Object dobj, Object aval) throws IOException {
        PrimitiveWriter values = (PrimitiveWriter) aval;
        switch(kind){
            case 0:
                String enumName = (String) dobj;
                values.writeString(enumName);
                return;
            default:
                // Unboxing a null Boolean here throws NullPointerException, and an object of
                // another type throws ClassCastException.
                Boolean value = (Boolean) dobj;
                values.writeBoolean(value);
                return;
        }
    }
}
