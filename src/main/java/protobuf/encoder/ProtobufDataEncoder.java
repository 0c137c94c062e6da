/*
 * Writes objects as protobuf wire-format bytes and implements ValueWriter, so registered
 * ObjectEncoders call back into it for each field. encodeValue picks the encoding by runtime type
 * and routes integers to encodeInt or encodeLong. Nested messages go through encodeNested, which
 * temporarily swaps out for a byte counter to learn the length prefix and then encodes the message
 * again for real. Every field header is the descriptor's Protobuf tag shifted left three bits and
 * ORed with the wire type. The out field is mutable shared state, so one instance must not be used
 * from two threads at once.
 */
package protobuf.encoder;

import androidx.appcompat.app.n_2;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

import app.json.EntryEncoder;
import encoding.fields.FieldDescriptor;
import encoding.fields.ValueWriter;
import spec.FieldSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ProtobufDataEncoder implements ValueWriter {
    public static final FieldDescriptor KEY_DESCRIPTOR;

    public static final FieldDescriptor VALUE_DESCRIPTOR;

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Map objectEncoders;

    public final Map valueEncoders;

    public final ObjectEncoder defaultEncoder;

    /**
     * One context is reused for every ValueEncoder call; encodeValue resets it before each use.
     */
    public final ProtobufValueContext valueContext = new ProtobufValueContext(this);

    public static final EntryEncoder intEncoder;

    /**
     * The current destination. encodeNested replaces it with a counter during the measuring pass
     * and restores it afterwards, even when that pass throws.
     */
    public OutputStream out;

    static {
        // The map-entry descriptors are built once, when the class loads. They differ only in
        // their names, key and value, and in the number (1 or 2) set on their property builder.
        FieldSpec keyBuilder = FieldDescriptor.defaultSpec("key");
        n_2 keyProtobuf = n_2.b();
        keyProtobuf.e = 1;
        keyBuilder.withProperty(keyProtobuf.a());
        KEY_DESCRIPTOR = keyBuilder.build();
        FieldSpec valueBuilder = FieldDescriptor.defaultSpec("value");
        n_2 valueProtobuf = n_2.b();
        valueProtobuf.e = 2;
        valueBuilder.withProperty(valueProtobuf.a());
        VALUE_DESCRIPTOR = valueBuilder.build();
        // Static, so every instance encodes Map entries with this same encoder.
        intEncoder = new EntryEncoder(1);
    }

    public ProtobufDataEncoder(ByteArrayOutputStream out, Map objectEncoders, Map valueEncoders, ObjectEncoder objectEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.defaultEncoder = objectEncoder;
    }

    /**
     * Throws EncodingException instead of picking a number when the descriptor has no Protobuf
     * property.
     */
    public static int fieldNumber(FieldDescriptor field) {
        Protobuf protobuf = (Protobuf) (Annotation) field.properties.get(Protobuf.class);
        if (protobuf != null) {
            return ((ProtobufImpl) protobuf).tag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    public final void encodeInt(FieldDescriptor field, int value, boolean skipDefault) throws IOException {
        // skipDefault drops zero values. writeObject and writeLong pass true, while collection
        // elements pass false, so zeros inside a list are kept.
        if (skipDefault && value == 0) {
            return;
        }

        Protobuf protobuf = (Protobuf) (Annotation) field.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }

        ProtobufImpl protobufSpec = (ProtobufImpl) protobuf;

        ByteBuffer buf;
        // 0: plain varint, 1: zigzag varint, 2: fixed 32 bit
        switch (protobufSpec.intEncoding.ordinal()) {
            // Wire type 0 needs no OR, because its value is zero; for example, tag 3 gives the
            // header byte 0x18. An ordinal other than 0, 1 or 2 writes nothing, not even the
            // header.
            case 0:
                writeVarint32(protobufSpec.tag << 3);
                // A negative value goes through writeVarint32 as its unsigned 32-bit pattern, so
                // -1 becomes the five bytes FF FF FF FF 0F.
                writeVarint32(value);
                break;
            case 1:
                writeVarint32(protobufSpec.tag << 3);
                // ZigZag encoding maps signed values to unsigned ones so that small magnitudes
                // stay short: 0→0, -1→1, 1→2, -2→3. value >> 31 is all ones for a negative value,
                // which flips the shifted bits.
                writeVarint32((value << 1) ^ (value >> 31));
                break;
            case 2:
                // Wire type 5 marks a fixed 32-bit field, written as four little-endian bytes; for
                // example, 1 becomes 01 00 00 00.
                writeVarint32((protobufSpec.tag << 3) | 5);
                buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                out.write(buf.putInt(value).array());
                break;
        }
    }

    public final void encodeLong(FieldDescriptor field, long value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }

        Protobuf protobuf = (Protobuf) (Annotation) field.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }

        ProtobufImpl protobufSpec = (ProtobufImpl) protobuf;

        ByteBuffer buf;
        // 0: plain varint, 1: zigzag varint, 2: fixed 64 bit
        switch (protobufSpec.intEncoding.ordinal()) {
            case 0:
                writeVarint32(protobufSpec.tag << 3);
                // Only the value uses the 64-bit loop, where a negative number such as -1 takes
                // ten bytes.
                writeVarint64(value);
                break;
            case 1:
                writeVarint32(protobufSpec.tag << 3);
                // The 64-bit ZigZag takes its sign mask from value >> 63; for example, -3 becomes
                // 5.
                writeVarint64((value << 1) ^ (value >> 63));
                break;
            case 2:
                // Wire type 1 marks a fixed 64-bit field, written as eight little-endian bytes.
                writeVarint32((protobufSpec.tag << 3) | 1);
                buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                out.write(buf.putLong(value).array());
                break;
        }
    }

    @Override
    public final ValueWriter writeObject(FieldDescriptor field, Object object) throws IOException {
        // The entry point ObjectEncoders use for each field. With skipDefault set to true, null,
        // empty and zero values are omitted; the writer is returned so calls can be chained.
        encodeValue(field, object, true);
        return this;
    }

    @Override
    public final ValueWriter writeLong(FieldDescriptor field, long value) throws IOException {
        encodeLong(field, value, true);
        return this;
    }

    public final void encodeValue(FieldDescriptor field, Object obj, boolean skipDefault) throws IOException {
        // A null value writes nothing in every mode, including inside collections.
        if (obj == null) {
            return;
        }
        // first try primitives
        if (obj instanceof CharSequence) {
            CharSequence str = (CharSequence) obj;
            if (skipDefault && str.length() == 0) {
                return;
            }

            // Strings are length-delimited (wire type 2): header, UTF-8 byte count, then the
            // bytes. The count is in bytes, not characters: "hé" is 3 bytes, so under tag 1 it is
            // written as 0A 03 followed by those bytes.
            writeVarint32((fieldNumber(field) << 3) | 2);
            byte[] bytes = str.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            out.write(bytes);
            return;
        }

        if (obj instanceof Collection) {
            Collection<?> values = (Collection<?>) obj;
            for (Object value : values) {
                // Each element becomes its own occurrence of the same field with skipDefault
                // false, so zeros and empty strings inside a list are kept. An empty collection
                // writes nothing.
                encodeValue(field, value, false);
            }
            return;
        }

        if (obj instanceof Map) {
            Set<Map.Entry> entries = ((Map) obj).entrySet();
            for (Map.Entry<?, ?> entry : entries) {
                // Each entry becomes a nested length-delimited message under the map's field. It
                // is encoded by the shared intEncoder and kept even when it measures as empty.
                encodeNested(intEncoder, field, entry, false);
            }
            return;
        }

        // Double and Float must be tested before Number; otherwise longValue would truncate them.
        if (obj instanceof Double) {
            double value = ((Double) obj).doubleValue();
            // -0.0 compares equal to 0.0, so it is skipped as well, while NaN is written.
            if (skipDefault && value == 0.0d) {
                return;
            }
            writeVarint32((fieldNumber(field) << 3) | 1);
            out.write(
                    ByteBuffer.allocate(8)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .putDouble(value)
                            .array()
            );
            return;
        }

        if (obj instanceof Float) {
            float value = ((Float) obj).floatValue();
            if (skipDefault && value == 0.0f) {
                return;
            }
            writeVarint32((fieldNumber(field) << 3) | 5);
            out.write(
                    ByteBuffer.allocate(4)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .putFloat(value)
                            .array()
            );
            return;
        }

        // Every other Number, such as Integer, Short or BigInteger, goes through longValue and the
        // 64-bit path, so a BigInteger above Long.MAX_VALUE keeps only its low 64 bits.
        if (obj instanceof Number) {
            encodeLong(field, ((Number) obj).longValue(), skipDefault);
            return;
        }

        if (obj instanceof Boolean) {
            boolean bool = (Boolean) obj;
            // A boolean becomes varint 0 or 1 under the descriptor's integer encoding, so false is
            // dropped when skipDefault is true.
            encodeInt(field, bool ? 1 : 0, skipDefault);
            return;
        }

        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (skipDefault && bytes.length == 0) {
                return;
            }
            // Byte arrays use the same length-delimited layout as strings, with the raw bytes
            // copied unchanged.
            writeVarint32((fieldNumber(field) << 3) | 2);
            writeVarint32(bytes.length);
            out.write(bytes);
            return;
        }

        // see if we have registered encoder for this kind of object
        ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(obj.getClass());
        // The lookup is by exact runtime class, so a subclass of a registered type does not match
        // here and falls through to the later checks.
        if (objectEncoder != null) {
            encodeNested(objectEncoder, field, obj, skipDefault);
            return;
        }

        // see if we have registered value encoder for this kind of object
        ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            // The shared context is prepared for one value: valueSet is cleared, the target field
            // is set, and skipDefault is handed over as encodeDefaults.
            ProtobufValueContext context = this.valueContext;
            context.valueSet = false;
            context.field = field;
            context.encodeDefaults = skipDefault;
            valueEncoder.encode(obj, context);
            return;
        }

        // see if it is an enum with its own number, encodable to int
        if (obj instanceof ProtoEnum) {
            // Enums always skip a zero number, and a zero ordinal in the next case, even inside
            // collections or when the caller keeps defaults.
            encodeInt(field, ((ProtoEnum) obj).getNumber(), true);
            return;
        }

        if (obj instanceof Enum) {
            // Without ProtoEnum the ordinal is written, so reordering the enum's constants changes
            // the bytes produced.
            int ordinal = ((Enum) obj).ordinal();
            encodeInt(field, ordinal, true);
            return;
        }

        // nothing found, try to treat it as a nested message
        encodeNested(defaultEncoder, field, obj, skipDefault);
    }

    /**
     * The encoder runs twice, once to measure and once to write, so it must produce the same bytes
     * both times, and any side effects happen twice. Each level of nesting measures its content
     * again, so the work grows with depth.
     */
    public final void encodeNested(ObjectEncoder encoder, FieldDescriptor field, Object object, boolean skipDefault) throws IOException {
        // the message has to be prefixed with its length, so it is first
        // encoded into a CountingOutputStream that only measures it
        try (CountingOutputStream os = new CountingOutputStream()) {
            os.bytesWritten = 0;
            OutputStream prev = out;
            out = os;
            try {
                encoder.encode(object, this);
            } finally {
                out = prev;
            }

            long length = os.bytesWritten;

            // An empty nested message is dropped entirely when skipDefault is true. Map entries
            // pass false, so an empty entry is still written as its header plus a length of 0.
            if (skipDefault && length == 0) {
                return;
            }

            writeVarint32((fieldNumber(field) << 3) | 2);
            // The length is written with writeVarint64 because the counter is a long; for example,
            // a 200-byte body gives C8 01.
            writeVarint64(length);
            // This second pass writes to the restored out, which is itself a counter when this
            // message sits inside another one that is being measured.
            encoder.encode(object, this);
        }
    }

    /**
     * Emits seven bits per byte, lowest group first, and sets the high bit on every byte but the
     * last; for example, 300 gives AC 02. The unsigned shift ensures a negative input ends after
     * five bytes.
     */
    public final void writeVarint32(int value) throws IOException {
        while (true) {
            if ((value & ~0x7F) == 0) {
                out.write(value & 0x7F);
                return;
            } else {
                out.write(value & 0x7F | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * The same scheme for 64-bit values; a negative value always takes ten bytes.
     */
    public final void writeVarint64(long value) throws IOException {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                out.write((int) value & 0x7F);
                return;
            } else {
                out.write((int) value & 0x7F | 0x80);
                value >>>= 7;
            }
        }
    }
}
