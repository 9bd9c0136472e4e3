package m1;

import android.os.IBinder;

/**
 * Proxy for the ICredentialsService binder; f_2.r() wraps a service binder in it.
 */
public final class g_2 extends a_2 {
    g_2(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
