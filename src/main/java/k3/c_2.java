package k3;

/**
 * Caches the continuation resolved through the context's i3.e_2.a_5 entry, and hands it back to
 * that entry once finished.
 */
public abstract class c_2 extends a_2 {

    private i3.f_2 e;

    private transient i3.d_2<Object> f;

    @Override
    public i3.f_2 c() {
        i3.f_2 context = e;
        r3.g_2.b(context);
        return context;
    }

    // Releases the intercepted continuation and marks this one as completed.
    @Override
    protected void f() {
        i3.d_2<Object> c = f;
        // Nothing to release when g() never ran or fell back to this object.
        if (c != null && c != this) {
            i3.f_2.b_2 entry = c().get(i3.e_2.a_5);
            r3.g_2.b(entry);
            ((i3.e_2) entry).g(c);
        }
        // Any non-null value stops g() from resolving a new continuation afterwards.
        f = b_2.d;
    }

    // Resolves the intercepted continuation once and caches it.
    public final i3.d_2<Object> g() {
        i3.d_2<Object> c = f;
        // Resolved once; later calls return the cached value.
        if (c == null) {
            i3.e_2 entry = c().get(i3.e_2.a_5);
            // With no entry, or when k() gives null, this object stands in for itself.
            if (entry == null || (c = entry.k(this)) == null) {
                c = this;
            }
            f = c;
        }
        return c;
    }
}
