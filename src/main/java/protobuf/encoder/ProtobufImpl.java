package protobuf.encoder;

import java.lang.annotation.Annotation;

/**
 * One field's protobuf settings (Protobuf) as a value: a is the field number, b the integer encoding.
 * Made by androidx.appcompat.app.n_2's builder.
 */
public final class ProtobufImpl implements Protobuf {
    public final int a;
    public final Protobuf.IntEncoding b;

    public ProtobufImpl(int tag, Protobuf.IntEncoding intEncoding) {
        this.a = tag;
        this.b = intEncoding;
    }

    @Override
    public int tag() {
        return a;
    }

    @Override
    public Protobuf.IntEncoding intEncoding() {
        return b;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }
}
