/*
 * Turns Java objects into JSON text on a BufferedWriter, choosing the output form from each
 * object's runtime type. encodeObject writes values and recurses into arrays, collections and
 * maps, while encodeField writes a member name and then its value; writeObject and map entries
 * both take that path. Objects with no built-in form go to an encoder looked up by exact class in
 * the two maps, or to the fallback. Those encoders call back into this context as ValueWriter or
 * PrimitiveWriter, so one JsonWriter carries the whole document.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import encoding.fields.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import encoding.fields.PrimitiveWriter;
import com.google.firebase.encoders.ValueEncoder;
import encoding.fields.ValueWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JsonDataEncoderContext encodes fields into a {@code JSON} object through a {@link JsonWriter}.
 */
public final class JsonDataEncoderContext implements ValueWriter, PrimitiveWriter {
    /**
     * If false, this context cannot be used anymore.
     */
    public final boolean active;

    /**
     * Created in the constructor around the given output; every write of this context goes to it,
     * and nothing in this class flushes or closes it.
     */
    public final JsonWriter writer;

    /**
     * Keyed by exact class: encodeObject looks up obj.getClass(), so a subclass does not pick up
     * its parent's encoder; an object encoder found here wins over a value encoder for the same
     * class.
     */
    public final Map objectEncoders;
    public final Map valueEncoders;

    /** {@link ObjectEncoder} used when there is no user defined {@link ObjectEncoder}. */
    public final ObjectEncoder fallbackEncoder;

    /**
     * When true, encodeField drops a null field entirely, name included; when false it writes the
     * name followed by JSON null.
     */
    public final boolean ignoreNullValues;

    public JsonDataEncoderContext(
            BufferedWriter output,
            HashMap objectEncoders,
            HashMap valueEncoders,
            EntryEncoder fallbackEncoder,
            boolean ignoreNullValues) {
        this.active = true;
        this.writer = new JsonWriter(output);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final PrimitiveWriter writeString(String value) throws IOException {
        checkActive();
        writer.value(value);
        return this;
    }

    @Override
    public final PrimitiveWriter writeBoolean(boolean value) throws IOException {
        checkActive();
        writer.value(value);
        return this;
    }

    /**
     * Write an {@link Object} as a field. The type of {@code obj} will be used to look up
     * a suitable encoder.
     *
     * @param descriptor describes the field to write to.
     * @param obj the object to write.
     */
    @Override
    public final ValueWriter writeObject(FieldDescriptor descriptor, Object obj) throws IOException {
        // Goes through encodeField, so the descriptor's name becomes the JSON member name and the
        // ignoreNullValues rule applies.
        encodeField(obj, descriptor.name);
        return this;
    }

    /**
     * Write an {@code long} field to the output type.
     *
     * @param descriptor describes the field to write to.
     * @param value the value of the field.
     */
    @Override
    public final ValueWriter writeLong(FieldDescriptor descriptor, long value) throws IOException {
        String key = descriptor.name;
        checkActive();
        JsonWriter jwriter = this.writer;
        // Name and value are written as a pair, since JsonWriter expects each name inside an
        // object to be followed by exactly one value.
        jwriter.name(key);
        checkActive();
        jwriter.value(value);
        return this;
    }

    /**
     * Encode any object even if there is no {@link ObjectEncoder} or {@link ValueEncoder}
     * registered for it.
     */
    @SuppressWarnings("unchecked")
    public final JsonDataEncoderContext encodeObject(Object obj) throws IOException {
        // A null reaching this method is always written as JSON null; nulls are dropped only in
        // encodeField for named fields, so null array and collection elements keep their places.
        if (obj == null) {
            writer.nullValue();

        } else if (obj instanceof Number) {
            // Number is tested before the containers and the encoder maps, so any Number subclass
            // is written as a JSON number even if an encoder is registered for its class.
            writer.value((Number) obj);

        } else if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                this.checkActive();
                // A byte array becomes one Base64 string rather than an array of numbers; NO_WRAP
                // keeps it free of line breaks, e.g. bytes {1, 2, 3} give "AQID".
                writer.value(Base64.encodeToString(bytes, Base64.NO_WRAP));

            } else {
                writer.beginArray();
                if (obj instanceof int[]) {
                    int[] ints = (int[]) obj;
                    int length = ints.length;
                    for (int i = 0; i < length; i++) {
                        writer.value(ints[i]);
                    }
                } else if (obj instanceof long[]) {
                    long[] longs = (long[]) obj;
                    int length = longs.length;
                    for (int i = 0; i < length; i++) {
                        long element = longs[i];
                        this.checkActive();
                        writer.value(element);
                    }
                } else if (obj instanceof double[]) {
                    double[] doubles = (double[]) obj;
                    int length = doubles.length;
                    for (int i = 0; i < length; i++) {
                        writer.value(doubles[i]);
                    }
                } else if (obj instanceof boolean[]) {
                    boolean[] booleans = (boolean[]) obj;
                    int length = booleans.length;
                    for (int i = 0; i < length; i++) {
                        writer.value(booleans[i]);
                    }
                } else if (obj instanceof Number[]) {
                    Number[] numbers = (Number[]) obj;
                    int length = numbers.length;
                    for (int i = 0; i < length; i++) {
                        // Boxed elements go back through encodeObject, so a null element is
                        // written as JSON null.
                        encodeObject(numbers[i]);
                    }
                } else {
                    // Any other array is handled as an Object array, each element encoded
                    // recursively, so nested arrays, maps and objects keep their structure.
                    Object[] objects = (Object[]) obj;
                    int length = objects.length;
                    for (int i = 0; i < length; i++) {
                        encodeObject(objects[i]);
                    }
                }
                writer.endArray();
            }
        } else if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            writer.beginArray();
            // Elements are written in the collection's iteration order; an empty collection gives
            // [].
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                encodeObject(object);
            }
            writer.endArray();
        } else if (obj instanceof Map) {
            Map map = (Map) obj;
            this.writer.beginObject();
            Iterator entryIterator = map.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                Object key = entry.getKey();
                try {
                    // The cast is the key check: a non-String key raises ClassCastException, which
                    // is rethrown as an EncodingException naming the key and its class.
                    String val = (String) key;
                    // Map values go through encodeField, so null values follow the
                    // ignoreNullValues rule just like descriptor fields.
                    encodeField(entry.getValue(), val);
                } catch (ClassCastException cce) {
                    String errorMsgFormat = "Only String keys are currently supported in maps, got %s of type %s instead.";
                    Object[] errorMsgArgs = {key, key.getClass()};
                    String errorMsg = String.format(errorMsgFormat, errorMsgArgs);
                    throw new EncodingException(errorMsg, cce);
                }
            }
            writer.endObject();
        } else {
            Class class1 = obj.getClass();
            // A registered object encoder is wrapped in beginObject and endObject, and adds its
            // members through writeObject and writeLong on this context.
            ObjectEncoder fake1 = (ObjectEncoder) this.objectEncoders.get(class1);
            if (fake1 == null) {
                Class class2 = obj.getClass();
                // A value encoder writes one bare value with no braces, as PrimitiveEncoder does
                // with writeString or writeBoolean.
                ValueEncoder fake2 = (ValueEncoder) this.valueEncoders.get(class2);
                if (fake2 != null) {
                    fake2.encode(obj, this);
                } else if (obj instanceof Enum) {
                    Enum<?> enuum = (Enum<?>) obj;
                    String enumName = enuum.name();
                    checkActive();
                    writer.value(enumName);
                } else {
                    // Anything left is wrapped in an object and given to the fallback; an
                    // EntryEncoder of kind 1 writes a Map.Entry's key and value as two members,
                    // and other types fail its cast.
                    writer.beginObject();
                    this.fallbackEncoder.encode(obj, this);
                    this.writer.endObject();
                }
            } else {
                writer.beginObject();
                fake1.encode(obj, this);
                writer.endObject();
            }
        }
        return this;
    }

    public final JsonDataEncoderContext encodeField(Object obj, String name) throws IOException {
        // When nulls are kept, the null check comes after the name, so null is written as its
        // value; when they are ignored it comes first, so no name is written without a value.
        if (!this.ignoreNullValues) {
            checkActive();
            writer.name(name);
            if (obj == null) {
                writer.nullValue();
            } else {
                encodeObject(obj);
            }
        } else if (obj != null) {
            checkActive();
            writer.name(name);
            encodeObject(obj);
        }
        return this;
    }

    /**
     * Throws IllegalStateException once active is false; the constructor sets it to true and
     * nothing in this class changes it.
     */
    public final void checkActive() {
        if (!active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
