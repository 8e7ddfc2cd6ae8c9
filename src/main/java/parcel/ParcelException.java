/*
 * Unchecked exception whose message ends with the parcel's current data position and total size,
 * for example "Bad value. Parcel: pos=8 size=32".
 */
package parcel;

import android.os.Parcel;

public final class ParcelException extends RuntimeException {
    public ParcelException(String message, Parcel parcel) {
        super(describe(message, parcel));
    }

    private static String describe(String message, Parcel parcel) {
        int location = parcel.dataPosition();
        int length = parcel.dataSize();
        return message + " Parcel: pos=" + location + " size=" + length;
    }
}
