/*
 * Writes a map entry as two fields, its key and then its value, through a ValueWriter using the
 * protobuf encoder's key and value descriptors; JsonDataEncoderContext holds one as its fallback
 * encoder.
 */
package app.json;

import com.google.firebase.encoders.EncodingException;

import com.google.firebase.encoders.ObjectEncoder;
import encoding.fields.ValueWriter;

import protobuf.encoder.ProtobufDataEncoder;

import java.io.IOException;
import java.util.Map;

public final class EntryEncoder implements ObjectEncoder {
    /**
     * Set at construction; only 1 encodes, and every other value makes encode throw an
     * EncodingException naming the object's class.
     */
    public final int kind;

    public EntryEncoder(int version){
        kind = version;
    }
    @Override
    public final void encode(Object objects, Object aDataMap) throws IOException {
        switch (kind){
            case 1:
                Map.Entry entry = (Map.Entry) objects;
                ValueWriter dataMap = (ValueWriter)aDataMap;

                Object key = entry.getKey();
                dataMap.writeObject(ProtobufDataEncoder.KEY_DESCRIPTOR, key);
                dataMap.writeObject(ProtobufDataEncoder.VALUE_DESCRIPTOR, entry.getValue());
                return;
            default:
                throw new EncodingException("Couldn't find encoder for type " + objects.getClass().getCanonicalName());
        }
    }
}
