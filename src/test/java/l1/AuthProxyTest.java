package l1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;

import m1.BinderProxyTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthProxyTest {

    private static final String AUTH = "com.google.android.gms.auth.api.internal.IAuthService";

    @Test
    public void rKeepsALocalProxyAndWrapsAnyOtherBinder() throws Exception {
        b_2 client = new b_2(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), null, null, null, null);
        Binder local = new Binder();
        c_2 proxy = new c_2(local);
        local.attachInterface(proxy, AUTH);
        assertSame(proxy, client.r(local));

        BinderProxyTest.Stub stub = new BinderProxyTest.Stub(AUTH);
        IInterface wrapped = client.r(stub);
        assertSame(stub, wrapped.asBinder());
        BinderProxyTest.call((c_2) wrapped, 3, "y");
        assertEquals(3, stub.code);
        assertEquals("y", stub.arg);
    }
}
