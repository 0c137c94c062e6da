package h8;

import java.io.Serializable;

public abstract class CodedLambda implements Coded, Serializable {

    public final int code;

    public CodedLambda(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return this.code;
    }

    @Override
    public final String toString() {
        // Kotlin keeps Reflection's factory private; this does what its renderLambdaToString does.
        // Subclasses must directly implement at least one interface, or indexing [0] throws.
        String rendered = getClass().getGenericInterfaces()[0].toString();
        // strip the package of Kotlin's function interfaces
        if (rendered.startsWith("kotlin.jvm.functions.")) {
            // 21 is the length of "kotlin.jvm.functions.", so only the simple interface name
            // remains.
            rendered = rendered.substring(21);
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(this)");
        return rendered;
    }
}
