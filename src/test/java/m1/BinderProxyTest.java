package m1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {

    private static final String CREDENTIALS =
            "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";

    // A service stub that records the call it receives; l1's test uses it too.
    public static final class Stub extends b_2 {
        public int code;
        public String arg;

        public Stub(String descriptor) {
            super(descriptor);
        }

        @Override
        protected boolean Z(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            arg = data.readString();
            reply.writeNoException();
            return true;
        }
    }

    // Sends one string through the proxy's Z() and a0().
    public static void call(a_2 proxy, int code, String arg) throws RemoteException {
        Parcel data = proxy.Z();
        data.writeString(arg);
        proxy.a0(code, data);
    }

    private static IInterface r(IBinder binder) {
        return new f_2(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), null, null, null, null)
                .r(binder);
    }

    @Test
    public void rKeepsALocalProxyAndWrapsAnyOtherBinder() throws Exception {
        Binder local = new Binder();
        g_2 proxy = new g_2(local);
        local.attachInterface(proxy, CREDENTIALS);
        assertSame(proxy, r(local));

        Stub stub = new Stub(CREDENTIALS);
        IInterface wrapped = r(stub);
        assertSame(stub, wrapped.asBinder());
        call((g_2) wrapped, 7, "x");
        assertEquals(7, stub.code);
        assertEquals("x", stub.arg);
    }

    @Test
    public void aWrongInterfaceTokenIsRefused() {
        Stub stub = new Stub(CREDENTIALS);
        assertThrows(SecurityException.class, () -> call(new a_2(stub, "other"), 7, "x"));
        assertNull(stub.arg);
    }

    @Test
    public void idsAre22UrlSafeCharactersAndDiffer() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 64; i++) {
            String id = c_2.a();
            assertTrue(id, id.matches("[A-Za-z0-9_-]{22}"));
            ids.add(id);
        }
        assertEquals(64, ids.size());
    }
}
