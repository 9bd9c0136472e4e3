package m1;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class f_2 extends a1.g_2 {

    private final o0.a_2.a_3 I;

    public f_2(
            Context context,
            Looper looper,
            a1.d_2 clientSettings,
            o0.a_2.a_3 options,
            w0.f_2.a_2 connectionCallbacks,
            w0.f_2.b_2 connectionFailedListener
    ) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);

        // Null options start the builder from o0.a_2.a_3.g.
        o0.a_2.a_3.a_4 builder = new o0.a_2.a_3.a_4(
                options == null ? o0.a_2.a_3.g : options
        );

        // Each new client sets a fresh random c_2.a() value before building its options.
        builder.a(c_2.a());

        // Options are fixed here, so z() reflects the value chosen at construction.
        this.I = new o0.a_2.a_3(builder);
    }

    @Override
    protected final String D() {
        // Must match the descriptor queried in r().
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int f() {
        return 12800000;
    }

    @Override
    protected final IInterface r(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // A g_2 found in the same process is used directly; any other binder is wrapped in a new
        // g_2.
        return local instanceof g_2 ? (g_2) local : new g_2(binder);
    }

    @Override
    protected final Bundle z() {
        return I.b();
    }
}
