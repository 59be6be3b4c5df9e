/*
 * Holds the fields of one push notification: sender, title, data type, mNew, article number,
 * source host and a long time. It implements Parcelable so that an item can be passed between
 * Android components. The Parcel constructor and writeToParcel use the same field order, and
 * CREATOR rebuilds items and arrays from a Parcel. Plain getters and setters expose each field.
 */
package com.miraria.globalhr.pushnotification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationItem implements Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other shifts every later field, so each field after the change reads the wrong
     * value.
     */
    protected PushNotificationItem(Parcel in) {
        sender = in.readString();
        title = in.readString();
        dataType = in.readString();
        mNew = in.readString();
        articleNo = in.readString();
        srcHost = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sender);
        dest.writeString(title);
        dest.writeString(dataType);
        dest.writeString(mNew);
        dest.writeString(articleNo);
        dest.writeString(srcHost);
        // time is written last and as a long, matching the readLong call at the end of the
        // constructor.
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract requires this static field; it rebuilds an item through the Parcel
     * constructor and allocates arrays of the requested size.
     */
    public static final Creator<PushNotificationItem> CREATOR = new Creator<PushNotificationItem>() {
        @Override
        public PushNotificationItem createFromParcel(Parcel in) {
            return new PushNotificationItem(in);
        }

        @Override
        public PushNotificationItem[] newArray(int size) {
            return new PushNotificationItem[size];
        }
    };

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getNew() {
        return mNew;
    }

    public void setNew(String mNew) {
        this.mNew = mNew;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public void setArticleNo(String articleNo) {
        this.articleNo = articleNo;
    }

    public String getSrcHost() {
        return srcHost;
    }

    public void setSrcHost(String srcHost) {
        this.srcHost = srcHost;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private String sender;
    private String title;
    private String dataType;
    private String mNew;
    private String articleNo;
    private String srcHost;
    private long time;

    /**
     * Creates an empty item to fill in through the setters: every string field starts as null and
     * time starts at 0.
     */
    public PushNotificationItem() {

    }
}
