/*
 * Carries an integer code and a message between Android components through a Parcel. writeToParcel
 * and the Parcel constructor must keep the same order, code then msg, or the reads get mismatched
 * values.
 */
package com.zenvetia.app.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseBean implements Parcelable {
    public int code;
    public String msg;

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
    }

    protected BaseBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<BaseBean> CREATOR = new Parcelable.Creator<BaseBean>() {
        @Override
        public BaseBean createFromParcel(Parcel source) {
            return new BaseBean(source);
        }

        @Override
        public BaseBean[] newArray(int size) {
            return new BaseBean[size];
        }
    };
}
