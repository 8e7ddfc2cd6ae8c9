/*
 * Saved view state for a side sheet that adds one int, the behavior's h, to the base saved state.
 * The parcel layout is the base state followed by that int. Reading and writing must follow the
 * same order, or the int is read from the wrong position.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

import parcelable.StateCreator;

import savedstate.SavedStateBase;

public final class SideSheetSavedState
        extends SavedStateBase {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR;
    public final int state;

    static {
        StateCreator creator = new StateCreator(5);
        CREATOR = creator;
    }

    public SideSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Read after the base state, which matches the order used in writeToParcel.
        this.state = parcel.readInt();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.state);
    }

    public SideSheetSavedState(SideSheetBehavior sideSheetBehavior) {
        // Starts from the empty base state, so only h carries information from the behavior.
        super(AbsSavedState.EMPTY_STATE);
        this.state = sideSheetBehavior.h;
    }
}
