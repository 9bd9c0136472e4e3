/*
 * Checks createServiceInterface on a b_2 built with real ClientSettings for the auth service
 * descriptor. A binder whose local interface is an AuthServiceProxy comes back as that proxy, and
 * another binder is wrapped so a call sends its code and string to it.
 */
package l1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;

import m1.BinderProxyTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthProxyTest {

    private static final String AUTH = "com.google.android.gms.auth.api.internal.IAuthService";

    @Test
    public void aLocalProxyIsKeptAndAnyOtherBinderWrapped() throws Exception {
        // Both callbacks do nothing; no connection is made here.
        ConnectionCallbacks callbacks = new ConnectionCallbacks() {
            @Override public void onConnected(Bundle hint) {}
            @Override public void onConnectionSuspended(int cause) {}
        };
        b_2 client = new b_2(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                BinderProxyTest.settings(), null, callbacks, result -> {});
        Binder local = new Binder();
        AuthServiceProxy proxy = new AuthServiceProxy(local);
        // attachInterface makes queryLocalInterface(AUTH) on this binder return proxy.
        local.attachInterface(proxy, AUTH);
        assertSame(proxy, client.createServiceInterface(local));

        BinderProxyTest.Stub stub = new BinderProxyTest.Stub(AUTH);
        IInterface wrapped = client.createServiceInterface(stub);
        assertSame(stub, wrapped.asBinder());
        // The cast relies on the wrapper being an AuthServiceProxy; code 3 and "y" must arrive
        // unchanged at the stub.
        BinderProxyTest.call((AuthServiceProxy) wrapped, 3, "y");
        assertEquals(3, stub.code);
        assertEquals("y", stub.arg);
    }
}
