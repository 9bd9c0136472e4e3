package l1;

import android.os.IBinder;

/**
 * Proxy for the IAuthService binder; b_2.r() wraps a service binder in it.
 */
public final class c_2 extends m1.a_2 {
    c_2(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
