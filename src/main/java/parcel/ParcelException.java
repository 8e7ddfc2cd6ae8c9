package parcel;

import android.os.Parcel;

public final class ParcelException extends RuntimeException {
    public ParcelException(String str, Parcel parcel) {
        super(describe(str, parcel));
    }

    /**
     * Appends the parcel's current data position and total data size to the message.
     */
    private static String describe(String str, Parcel parcel) {
        int location = parcel.dataPosition();
        int length = parcel.dataSize();
        return str + " Parcel: pos=" + location + " size=" + length;
    }
}
