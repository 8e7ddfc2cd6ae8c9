/*
 * Wraps a raw binder and makes two hand-built IPC calls on it. Each call writes the interface
 * token, transacts, rethrows any remote exception through readException and then reads one reply
 * value. Each getter obtains its own pair of parcels and recycles both in finally, so they are
 * released even when the transaction or a read throws.
 */
package app.deviceinfo

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

class AdvertisingIdProxy(val delegate: IBinder) : IInterface {
    override fun asBinder(): IBinder = delegate

    val uuid: String
        get() {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                delegate.transact(1, data, reply, 0)
                reply.readException()
                // toString on a null reply string yields the four-letter text "null", not a Kotlin
                // null, so callers always get a non-null String.
                return reply.readString().toString()
            } finally {
                data.recycle()
                reply.recycle()
            }
        }

    val isLat: Boolean
        get() {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // One int argument is written after the token and before the transaction.
                data.writeInt(1)
                delegate.transact(2, data, reply, 0)
                reply.readException()
                // Any nonzero reply int reads as true.
                return reply.readInt() != 0
            } finally {
                data.recycle()
                reply.recycle()
            }
        }
}
