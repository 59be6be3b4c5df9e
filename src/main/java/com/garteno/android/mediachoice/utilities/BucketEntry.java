package com.garteno.android.mediachoice.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album (MediaStore bucket) of images or videos: its id, its name, the path of its newest
 * item, shown as its cover, and how many items it holds.
 */
public class BucketEntry implements Parcelable {

    public final long bucketId;
    public final String bucketName;
    public final String bucketUrl;
    public int count;

    public BucketEntry(long bucketId, String bucketName, String bucketUrl) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketUrl = bucketUrl;
    }

    private BucketEntry(Parcel in) {
        bucketId = in.readLong();
        bucketName = in.readString();
        bucketUrl = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bucketId);
        dest.writeString(bucketName);
        dest.writeString(bucketUrl);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BucketEntry> CREATOR = new Creator<BucketEntry>() {
        @Override
        public BucketEntry createFromParcel(Parcel in) {
            return new BucketEntry(in);
        }

        @Override
        public BucketEntry[] newArray(int size) {
            return new BucketEntry[size];
        }
    };
}
