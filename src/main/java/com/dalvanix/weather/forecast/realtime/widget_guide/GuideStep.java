/*
 * Holds a guide step's text and its icon int, and implements Parcelable so a step can be put into
 * an Intent or Bundle. writeToParcel and the Parcel constructor must read and write the fields in
 * the same order, the string first and then the int; otherwise unpacking mixes up the fields.
 * CREATOR is the static field that Android looks for when it rebuilds the object.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the widget guide: its text and its picture.
 */
public class GuideStep implements Parcelable {
    public String description;
    public int iconRes;

    public GuideStep(String description, int iconRes) {
        this.description = description;
        this.iconRes = iconRes;
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: readString, then readInt.
     */
    protected GuideStep(Parcel in) {
        description = in.readString();
        iconRes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(iconRes);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so no content flag applies.
        return 0;
    }

    public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
        @Override
        public GuideStep createFromParcel(Parcel in) {
            return new GuideStep(in);
        }

        @Override
        public GuideStep[] newArray(int size) {
            return new GuideStep[size];
        }
    };
}
