/*
 * A one-shot PrimitiveWriter handed to ValueEncoders. Before each call, ProtobufDataEncoder sets
 * field and encodeDefaults and clears valueSet. The first write forwards the value to the parent
 * under that field; a second write in the same call throws EncodingException.
 */
package protobuf.encoder;

import com.google.firebase.encoders.EncodingException;

import encoding.fields.FieldDescriptor;
import encoding.fields.PrimitiveWriter;

import java.io.IOException;

public final class ProtobufValueContext implements PrimitiveWriter {
    public final ProtobufDataEncoder parent;

    public FieldDescriptor field;
    public boolean valueSet = false;

    public boolean encodeDefaults = false;

    public ProtobufValueContext(ProtobufDataEncoder parent) {
        this.parent = parent;
    }

    @Override
    public final PrimitiveWriter writeString(String value) throws IOException {
        if (valueSet)
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        valueSet = true;
        // encodeDefaults is passed as the parent's skipDefault argument, so true drops empty
        // strings here and false booleans below.
        parent.encodeValue(field, value, encodeDefaults);
        return this;
    }

    @Override
    public final PrimitiveWriter writeBoolean(boolean value) throws IOException {
        if (valueSet)
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        valueSet = true;
        parent.encodeInt(field, value ? 1 : 0, encodeDefaults);
        return this;
    }
}
