/*
 * Sets up the service client that binds to the Google Play services App Set service. It names the
 * binder interface descriptor and the start action, returns the feature list and a minimum APK
 * version, and wraps the returned binder in a proxy. The inherited ServiceClient handles
 * connecting and reports results through the listeners passed to the constructor.
 */
package app.plugins.bridge;

import app.api.ClientRecord;

import app.apiclient.ConnectionFailureListener;
import app.apiclient.ConnectionListener;

import app.appset.AppSetFeatures;

import app.client.ServiceClient;

import app.settings.ConnectionSettings;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class AppSetClient extends ServiceClient {

    @Override
    public final int getMinApkVersion() {
        return 212800000;
    }

    @Override
    public final IInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        // Reuses a proxy already present in the same process when the binder has one, and
        // otherwise wraps the remote binder. A null binder yields null.
        return queryLocalInterface instanceof AppSetServiceProxy ? (AppSetServiceProxy) queryLocalInterface : new AppSetServiceProxy(iBinder);
    }

    @Override
    public final ClientRecord[] getFeatures() {
        return AppSetFeatures.ALL;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }

    public AppSetClient(Context context, Looper looper, int i, ConnectionSettings settings, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        super(context, looper, i, settings, connectionListener, failureListener);
    }
}
