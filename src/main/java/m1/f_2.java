package m1;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class f_2 extends GmsClient<IInterface> {

    private final Auth.AuthCredentialsOptions options;

    public f_2(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Auth.AuthCredentialsOptions options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener
    ) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);

        // Null options start the builder from the defaults, Auth.AuthCredentialsOptions.zba.
        Auth.AuthCredentialsOptions.Builder builder = new Auth.AuthCredentialsOptions.Builder(
                options == null ? Auth.AuthCredentialsOptions.zba : options
        );

        // Each new client sets a fresh random log session id before building its options.
        builder.zba(LogSessionId.generate());

        // Options are fixed here, so getGetServiceRequestExtraArgs() reflects the value chosen at
        // construction.
        this.options = new Auth.AuthCredentialsOptions(builder);
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor queried in createServiceInterface().
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // A CredentialsServiceProxy found in the same process is used directly; any other binder
        // is wrapped in a new CredentialsServiceProxy.
        return local instanceof CredentialsServiceProxy ? (CredentialsServiceProxy) local : new CredentialsServiceProxy(binder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return options.zba();
    }
}
