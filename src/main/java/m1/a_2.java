package m1;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final IBinder a;
    private final String b;

    protected a_2(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    /**
     * Callers write their arguments after the token and pass the parcel to a0, which recycles it.
     */
    protected final Parcel Z() {
        Parcel data = Parcel.obtain();
        // The remote side checks this token before reading arguments.
        data.writeInterfaceToken(b);
        return data;
    }

    // Sends the call and recycles both parcels afterwards.
    protected final void a0(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            a.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return a;
    }
}
