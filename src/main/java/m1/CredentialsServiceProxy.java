package m1;

import android.os.IBinder;

/**
 * Proxy for the ICredentialsService binder; f_2.createServiceInterface() wraps a
 * service binder in it.
 */
public final class CredentialsServiceProxy extends BaseProxy {
    CredentialsServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
