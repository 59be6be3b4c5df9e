/*
 * Carries one file path through a Parcel: writeToParcel writes it and the Parcel constructor,
 * called from CREATOR, reads it back.
 */
package com.garteno.android.painting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The painter's result: the path of the saved PNG.
 */
public class NoteInfo implements Parcelable {
    private String filePath;

    public NoteInfo() {
    }

    /**
     * Must read the fields in the order writeToParcel writes them, so a new field needs adding at
     * the same place in both.
     */
    protected NoteInfo(Parcel in) {
        filePath = in.readString();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the object from
     * a Parcel.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
