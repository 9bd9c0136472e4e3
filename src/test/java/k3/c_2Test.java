/*
 * Tests intercepted() and releaseIntercepted() as c_2 provides them, through a minimal subclass.
 * With a ContinuationInterceptor in the context, the first call asks it once and caches the
 * wrapper, and release passes that wrapper back and leaves CompletedContinuation.INSTANCE. With no
 * interceptor, the object is its own intercepted continuation.
 */
package k3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

import org.junit.Test;

public class c_2Test {

    private static final class Step extends c_2 {
        Step(CoroutineContext context) {
            // A null completion is enough, since no test resumes the step.
            super(null, context);
        }

        @Override
        protected Object invokeSuspend(Object result) {
            return result;
        }
    }

    private static final class Interceptor extends AbstractCoroutineContextElement
            implements ContinuationInterceptor {
        int calls;
        Continuation<?> wrapper, released;

        Interceptor() {
            // Registered under ContinuationInterceptor.Key so the context lookup for an
            // interceptor finds it.
            super(ContinuationInterceptor.Key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            calls++;
            // The wrapper is another Step, kept so the test can compare identities.
            wrapper = new Step(this);
            return (Continuation<T>) wrapper;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
            released = continuation;
        }
    }

    @Test
    public void interceptsOnceAndReleasesToTheInterceptor() {
        Interceptor interceptor = new Interceptor();
        Step step = new Step(interceptor);
        Continuation<Object> intercepted = step.intercepted();
        assertSame(interceptor.wrapper, intercepted);
        // A second intercepted() returns the cached wrapper without a new interceptContinuation
        // call, so calls stays 1.
        assertSame(intercepted, step.intercepted());
        assertEquals(1, interceptor.calls);

        step.releaseIntercepted();
        assertSame(intercepted, interceptor.released);
        assertSame(CompletedContinuation.INSTANCE, step.intercepted());
        assertEquals(1, interceptor.calls);
    }

    @Test
    public void withoutInterceptorStandsForItself() {
        Step step = new Step(EmptyCoroutineContext.INSTANCE);
        assertSame(step, step.intercepted());
        step.releaseIntercepted();
        assertSame(CompletedContinuation.INSTANCE, step.intercepted());
    }
}
