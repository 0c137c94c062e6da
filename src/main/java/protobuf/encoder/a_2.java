package protobuf.encoder;

import java.lang.annotation.Annotation;

/**
 * One field's protobuf settings (e_2) as a value: a is the field number, b the integer encoding.
 * Made by androidx.appcompat.app.n_2's builder.
 */
public final class a_2 implements e_2 {
    public final int a;
    public final e_2.IntEncoding b;

    public a_2(int tag, e_2.IntEncoding intEncoding) {
        this.a = tag;
        this.b = intEncoding;
    }

    @Override
    public int tag() {
        return a;
    }

    @Override
    public e_2.IntEncoding intEncoding() {
        return b;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return e_2.class;
    }
}
