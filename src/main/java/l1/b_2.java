package l1;

import a1.g_2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import x0.h_2;

public final class b_2 extends g_2 {

    private final Bundle I;

    public b_2(
            Context context,
            Looper looper,
            a1.d_2 clientSettings,
            o0.c_2 apiOptions,
            x0.c_2 connectionCallbacks,
            h_2 connectionFailedListener
    ) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
        // Null options give an empty Bundle instead of calling b() on null.
        this.I = apiOptions == null ? new Bundle() : apiOptions.b();
    }

    @Override
    protected final String D() {
        // Must match the descriptor queried in r().
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final boolean Q() {
        return true;
    }

    @Override
    public final int f() {
        return 12451000;
    }

    @Override
    public final boolean o() {
        a1.d_2 settings = h0();
        // True only when settings carry a non-empty b() and a non-empty result for o0.b_2.a.
        return !TextUtils.isEmpty(settings.b()) && !settings.e(o0.b_2.a).isEmpty();
    }

    @Override
    protected final IInterface r(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // A c_2 found in the same process is used directly; any other binder is wrapped in a new
        // c_2.
        return local instanceof c_2 ? (c_2) local : new c_2(binder);
    }

    @Override
    protected final Bundle z() {
        return I;
    }
}
