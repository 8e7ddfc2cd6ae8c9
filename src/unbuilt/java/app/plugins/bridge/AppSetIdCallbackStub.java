/*
 * Binder stub that receives the App Set ID result from the service and passes it on with a task
 * completion. The service calls transaction code 1 with an optional Status and an optional ID
 * parcel. Both are unpacked and handed to k2.o together with the stored callback.
 */
package app.plugins.bridge;

import app.appset.AppSetIdInfo;
import app.appset.AppSetIdParcel;

import app.tasks.TaskCompletion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.k2;

public final class AppSetIdCallbackStub extends Binder implements IInterface {

    public final TaskCompletion callback;

    public AppSetIdCallbackStub(TaskCompletion taskCompletion) {
        super();
        this.callback = taskCompletion;
        // Registering the descriptor lets queryLocalInterface find this object and lets
        // enforceInterface check incoming calls against it.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the user range are handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Calls in the user range must carry this interface's token, otherwise
            // enforceInterface throws.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // Only code 1 is handled. Any other code returns false to mark it as unknown.
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<Status> creator = Status.CREATOR;
        int codecFlags = ParcelCodec.FLAGS;
        // Each nullable Parcelable is preceded by an int marker where 0 means null, so the two
        // reads must stay in this order.
        Status status = data.readInt() == 0 ? null : creator.createFromParcel(data);
        Parcelable.Creator<AppSetIdParcel> idCreator = AppSetIdParcel.CREATOR;
        AppSetIdParcel idParcel = data.readInt() == 0 ? null : idCreator.createFromParcel(data);
        // A missing ID parcel passes null info rather than an empty object.
        k2.o(status, idParcel != null ? new AppSetIdInfo(idParcel.id, idParcel.scope) : null, this.callback);
        return true;
    }
}
