/*
 * Fixes the arity at 2 for a coroutine lambda built on RestrictedCoroutine. When no completion is
 * attached, it renders itself by its first generic interface.
 */
package app.dravetra;

import kotlin.jvm.internal.FunctionBase;

import kotlin.coroutines.Continuation;

/**
 * Restricted coroutine lambda taking two parameters.
 */
public abstract class RestrictedLambda extends RestrictedCoroutine implements FunctionBase
{
    public final int arity = 2;

    public RestrictedLambda(Continuation completion) { super(completion); }

    @Override public final int getArity() { return arity; }

    @Override
    public final String toString()
    {
        if (getCompletion() != null)  return super.toString();
        else {
            String render = getClass().getGenericInterfaces()[0].toString();
            // 21 is the length of "kotlin.jvm.functions.", so only Function2<...> remains.
            if (render.startsWith("kotlin.jvm.functions."))
                render = render.substring(21);
            return render;
        }
    }
}
