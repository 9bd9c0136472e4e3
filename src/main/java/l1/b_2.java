package l1;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class b_2 extends GmsClient<IInterface> {

    private final Bundle extraArgs;

    public b_2(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            AuthProxyOptions apiOptions,
            ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener
    ) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
        // Null options give an empty Bundle instead of calling zza() on null.
        this.extraArgs = apiOptions == null ? new Bundle() : apiOptions.zza();
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor queried in createServiceInterface().
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings settings = getClientSettings();
        // True only when the settings name an account and scopes apply to AuthProxy.API.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(AuthProxy.API).isEmpty();
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // An AuthServiceProxy found in the same process is used directly; any other binder is
        // wrapped in a new AuthServiceProxy.
        return local instanceof AuthServiceProxy ? (AuthServiceProxy) local : new AuthServiceProxy(binder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return extraArgs;
    }
}
