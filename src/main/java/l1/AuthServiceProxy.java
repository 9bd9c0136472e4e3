package l1;

import android.os.IBinder;

/**
 * Proxy for the IAuthService binder; b_2.createServiceInterface() wraps a service
 * binder in it.
 */
public final class AuthServiceProxy extends m1.BaseProxy {
    AuthServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
