package k3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

/**
 * Caches the continuation resolved through the context's ContinuationInterceptor.Key entry, and
 * hands it back to that entry once finished.
 */
public abstract class c_2 extends BaseContinuationImpl {

    private CoroutineContext context;

    private transient Continuation<Object> intercepted;

    public c_2(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        Intrinsics.checkNotNull(context);
        return context;
    }

    // Releases the intercepted continuation and marks this one as completed.
    @Override
    protected void releaseIntercepted() {
        Continuation<Object> c = intercepted;
        // Nothing to release when intercepted() never ran or fell back to this object.
        if (c != null && c != this) {
            CoroutineContext.Element entry = getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(entry);
            ((ContinuationInterceptor) entry).releaseInterceptedContinuation(c);
        }
        // Any non-null value stops intercepted() from resolving a new continuation afterwards.
        intercepted = CompletedContinuation.INSTANCE;
    }

    // Resolves the intercepted continuation once and caches it.
    public final Continuation<Object> intercepted() {
        Continuation<Object> c = intercepted;
        // Resolved once; later calls return the cached value.
        if (c == null) {
            ContinuationInterceptor entry = getContext().get(ContinuationInterceptor.Key);
            // With no entry, or when interceptContinuation() gives null, this object stands in for
            // itself.
            if (entry == null || (c = entry.interceptContinuation(this)) == null) {
                c = this;
            }
            intercepted = c;
        }
        return c;
    }
}
