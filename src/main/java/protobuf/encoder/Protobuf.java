package protobuf.encoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The protobuf settings of one field, kept as a property of its field descriptor (what
 * firebase-encoders-proto's Protobuf annotation is; that library is not served): the field
 * number (tag) and how its integers are written.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Protobuf {
    int tag();

    IntEncoding intEncoding() default IntEncoding.DEFAULT;

    /** The order is read by ProtobufDataEncoder: 0 plain varint, 1 zigzag varint, 2 fixed width. */
    enum IntEncoding {
        DEFAULT,
        SIGNED,
        FIXED
    }
}
