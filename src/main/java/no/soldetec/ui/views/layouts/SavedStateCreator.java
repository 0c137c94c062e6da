/*
 * Rebuilds PureCheckableLinearLayout.SavedState from a parcel: the SavedState constructor reads
 * the superclass part, then the checked flag is read as a boxed Boolean, matching the order
 * writeToParcel used.
 */
package no.soldetec.ui.views.layouts;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        PureCheckableLinearLayout.SavedState state = new PureCheckableLinearLayout.SavedState(in);
        state.checked = (Boolean) in.readValue(null);
        return state;
    }

    @Override
    public final Object[] newArray(int size) {
        return new PureCheckableLinearLayout.SavedState[size];
    }
}
