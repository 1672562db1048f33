/*
 * Carries a MathView's scroll offsets and zoom factor in the saved view state parcel, written
 * after the superclass state.
 */
package us.evveno.android.math;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Scroll position and zoom of a MathView across a configuration change.
 */
public class MathSavedState extends View.BaseSavedState {

    public int scrollX;
    public int scrollY;
    public float zoomScale;

    public MathSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * The fields are read in the same order writeToParcel writes them (scrollX, scrollY,
     * zoomScale); changing one order without the other would mix up the values.
     */
    private MathSavedState(Parcel in) {
        super(in);
        scrollX = in.readInt();
        scrollY = in.readInt();
        zoomScale = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(scrollX);
        out.writeInt(scrollY);
        out.writeFloat(zoomScale);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<MathSavedState> CREATOR =
            new Parcelable.Creator<MathSavedState>() {
        @Override
        public MathSavedState createFromParcel(Parcel in) {
            return new MathSavedState(in);
        }

        @Override
        public MathSavedState[] newArray(int size) {
            return new MathSavedState[size];
        }
    };
}
