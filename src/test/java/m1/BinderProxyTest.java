/*
 * Tests BaseProxy's token-writing call path against a recording Stub, and f_2's
 * createServiceInterface for the credentials descriptor. It also covers the refusal of a
 * mismatched token and LogSessionId.generate(). Stub, call() and settings() are public so l1's
 * AuthProxyTest can reuse them.
 */
package m1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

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
    public static final class Stub extends BaseStub {
        public int code;
        public String arg;

        public Stub(String descriptor) {
            super(descriptor);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Records the code and the one string call() wrote after the token, and writes the
            // no-exception header so the proxy's reply reading sees success; true marks the
            // transaction handled.
            this.code = code;
            arg = data.readString();
            reply.writeNoException();
            return true;
        }
    }

    // Sends one string through the proxy's obtainAndWriteInterfaceToken() and
    // transactAndReadException().
    public static void call(BaseProxy proxy, int code, String arg) throws RemoteException {
        // The parcel comes back with the proxy's interface token already written, so the argument
        // follows it.
        Parcel data = proxy.obtainAndWriteInterfaceToken();
        data.writeString(arg);
        proxy.transactAndReadException(code, data);
    }

    // Real client settings, as a GoogleApiClient hands them over.
    public static ClientSettings settings() {
        return ClientSettings.createDefault(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a new f_2 on each call, with no-op callbacks, and asks it to turn the binder into a
     * service interface.
     */
    private static IInterface createServiceInterface(IBinder binder) {
        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override public void onConnected(Bundle hint) {}
            @Override public void onConnectionSuspended(int cause) {}
        };
        return new f_2(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), settings(), null,
                callbacks, result -> {}).createServiceInterface(binder);
    }

    @Test
    public void aLocalProxyIsKeptAndAnyOtherBinderWrapped() throws Exception {
        Binder local = new Binder();
        CredentialsServiceProxy proxy = new CredentialsServiceProxy(local);
        local.attachInterface(proxy, CREDENTIALS);
        // The credentials proxy attached to the local binder comes back itself, not wrapped.
        assertSame(proxy, createServiceInterface(local));

        Stub stub = new Stub(CREDENTIALS);
        IInterface wrapped = createServiceInterface(stub);
        assertSame(stub, wrapped.asBinder());
        call((CredentialsServiceProxy) wrapped, 7, "x");
        assertEquals(7, stub.code);
        assertEquals("x", stub.arg);
    }

    @Test
    public void aWrongInterfaceTokenIsRefused() {
        Stub stub = new Stub(CREDENTIALS);
        // The proxy's token "other" differs from the stub's descriptor, so the call must throw
        // SecurityException; the null arg shows dispatchTransaction never ran.
        assertThrows(SecurityException.class, () -> call(new BaseProxy(stub, "other"), 7, "x"));
        assertNull(stub.arg);
    }

    @Test
    public void idsAre22UrlSafeCharactersAndDiffer() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 64; i++) {
            // Each id must be exactly 22 characters from the URL-safe Base64 alphabet.
            String id = LogSessionId.generate();
            assertTrue(id, id.matches("[A-Za-z0-9_-]{22}"));
            ids.add(id);
        }
        // 64 distinct entries in the set mean no id repeated across the 64 calls.
        assertEquals(64, ids.size());
    }
}
