// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// base of the sign-in service clients l1.b_2 and m1.f_2, with only the members they call or override.
package a1;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public abstract class g_2 {

    private final d_2 a;

    protected g_2(Context context, Looper looper, int serviceId, d_2 clientSettings,
            x0.c_2 connectionCallbacks, x0.h_2 connectionFailedListener) {
        this.a = clientSettings;
    }

    protected g_2(Context context, Looper looper, int serviceId, d_2 clientSettings,
            w0.f_2.a_2 connectionCallbacks, w0.f_2.b_2 connectionFailedListener) {
        this.a = clientSettings;
    }

    // The service's interface descriptor, the one r() queries.
    protected abstract String D();

    // Action that starts the service.
    protected abstract String E();

    public boolean Q() {
        return false;
    }

    public abstract int f();

    public boolean o() {
        return false;
    }

    // Wraps the service's binder in its interface.
    protected abstract IInterface r(IBinder binder);

    protected abstract Bundle z();

    public final d_2 h0() {
        return a;
    }
}
