package app.dravetra;

import util.coroutine.a_2;
import util.coroutine.b_2;
import util.coroutine.c_2;

/**
 * Continuation base that only accepts a completion running in the empty context.
 */
public abstract class RestrictedCoroutine extends BaseContinuation
{
    public RestrictedCoroutine(a_2 completion)
    {
        super(completion);
        // a() below always returns c_2.e, so a completion whose a() differs is rejected; a null
        // completion is accepted.
        if (completion != null && completion.a() != c_2.e)
            throw new IllegalArgumentException(
                            "Coroutines with restricted suspension must have EmptyCoroutineContext"
                                            .toString());
    }

    @Override
    public final b_2 a() { return c_2.e; }

}
