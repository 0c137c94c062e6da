package app.dravetra;

import lambda.ArityFunction;

import util.coroutine.a_2;

/**
 * Restricted coroutine lambda taking two parameters.
 */
public abstract class RestrictedLambda extends RestrictedCoroutine implements ArityFunction
{
    public final int arity = 2;

    public RestrictedLambda(a_2 completion) { super(completion); }

    @Override public final int getArity() { return arity; }

    @Override
    public final String toString()
    {
        if (completion != null)  return super.toString();
        else {
            // Without a completion, this renders the first generic interface and drops the
            // 21-character prefix kotlin.jvm.functions., leaving, for example, Function2<...>.
            String render = getClass().getGenericInterfaces()[0].toString();
            if (render.startsWith("kotlin.jvm.functions."))
                render = render.substring(21);
            return render;
        }
    }
}
