/*
 * Small client-side wrapper that holds the remote App Set service binder and exposes it through
 * asBinder.
 */
package app.plugins.bridge;

import android.os.IBinder;
import android.os.IInterface;

public final class AppSetServiceProxy implements IInterface {

    public final IBinder remote;

    public AppSetServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
