package app.dravetra;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Continuation base that only accepts a completion running in the empty context.
 */
public abstract class RestrictedCoroutine extends kotlin.coroutines.jvm.internal.BaseContinuationImpl
{
    public RestrictedCoroutine(Continuation completion)
    {
        super(completion);
        // getContext() below always returns EmptyCoroutineContext.INSTANCE, so a completion whose context differs is rejected; a null
        // completion is accepted.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE)
            throw new IllegalArgumentException(
                            "Coroutines with restricted suspension must have EmptyCoroutineContext"
                                            .toString());
    }

    @Override
    public final CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }

}
