/*
 * Holds one beacon's identity (name, default name, UUID, major, minor, MAC address), its flags and
 * a range kept as a string, and passes it between Android components as a Parcelable. It can be
 * built empty, from explicit values, or from a scanned MinewBeacon, whose name becomes
 * name_default and whose distance becomes the stored range. getDisplayRange prefers the measured
 * realRange and falls back to the parsed range string. toJsonString copies the fields into the
 * private BeaconToReact holder and serializes it with Gson.
 */
package com.module.hanbiro.punchsupport.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.minew.beaconset.MinewBeacon;
import com.module.hanbiro.punchsupport.utils.Utils;

public class BeaconModel implements Parcelable {
    private String name;
    private String name_default;
    private String uuid;
    private boolean selected;
    private String major;
    /**
     * Stored as text: getRange parses it and setRange writes String.valueOf, so setRange(5f)
     * stores "5.0".
     */
    private String range = DEFAULT_RANGE;
    private String minor;
    private String macAddress;
    private boolean isRegist;
    private boolean isRangeGood;

    /**
     * Measured range. Any negative value, including the default -1, means it is not set yet. It is
     * not written to the parcel, so a model read back from a Parcel starts at -1.
     */
    private float realRange = -1;

    public static final String DEFAULT_RANGE = "20";

    public float getRealRange() {
        return realRange;
    }

    /**
     * Returns realRange when it is zero or more, otherwise the parsed range: with realRange -1 and
     * range "20" the result is 20.0.
     */
    public float getDisplayRange() {
        float range = getRealRange();
        if (range < 0)
            range = getRange();
        return range;
    }


    public void setRealRange(float realRange) {
        this.realRange = realRange;
    }

    /**
     * Null or empty text gives 0. Any other text goes through Float.valueOf, which throws
     * NumberFormatException for non-numeric values.
     */
    public float getRange() {
        if (range == null || TextUtils.isEmpty(range))
            return 0;
        return Float.valueOf(range);
    }

    public void setRange(float range) {
        this.range = String.valueOf(range);
    }

    public String getName_default() {
        return name_default;
    }

    public void setName_default(String name_default) {
        this.name_default = name_default;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Joins name_default and minor with an underscore, so "B1" and "7" give "B1_7". A null part
     * appears as "null".
     */
    public String getPrimaryKey() {
        return getName_default() + "_" + getMinor();
    }

    public boolean isRegist() {
        return isRegist;
    }

    public void setRegist(boolean regist) {
        isRegist = regist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.uuid);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.major);
        dest.writeString(this.range);
        dest.writeByte(this.isRangeGood ? (byte) 1 : (byte) 0);
        dest.writeString(this.name_default);
        dest.writeString(this.minor);
        dest.writeString(this.macAddress);
        dest.writeByte(this.isRegist ? (byte) 1 : (byte) 0);
    }

    public BeaconModel() {
    }

    public boolean isRangeGood() {
        return isRangeGood;
    }

    public void setRangeGood(boolean rangeGood) {
        isRangeGood = rangeGood;
    }

    public BeaconModel(String name, String name_default, boolean selected, String major, String minor, String macAddress, boolean isRegist, String range) {
        this.name = name;
        this.name_default = name_default;
        this.selected = selected;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
        this.isRegist = isRegist;
        this.range = range;
    }

    public BeaconModel(String name, String name_default, boolean selected, String major, String minor, String macAddress, boolean isRegist, float range, String uuid) {
        this.name = name;
        this.name_default = name_default;
        this.selected = selected;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
        this.isRegist = isRegist;
        this.range = String.valueOf(range);
        this.uuid = uuid;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Changing one side without the other
     * shifts every later field.
     */
    protected BeaconModel(Parcel in) {
        this.name = in.readString();
        this.uuid = in.readString();
        this.selected = in.readByte() != 0;
        this.major = in.readString();
        this.range = in.readString();
        this.isRangeGood = in.readByte() != 0;
        this.name_default = in.readString();
        this.minor = in.readString();
        this.macAddress = in.readString();
        this.isRegist = in.readByte() != 0;
    }

    public static final Creator<BeaconModel> CREATOR = new Creator<BeaconModel>() {
        @Override
        public BeaconModel createFromParcel(Parcel source) {
            return new BeaconModel(source);
        }

        @Override
        public BeaconModel[] newArray(int size) {
            return new BeaconModel[size];
        }
    };

    /**
     * A freshly scanned beacon starts unnamed, unselected and not registered. Only name_default
     * holds the name reported by the beacon.
     */
    public BeaconModel(MinewBeacon minewBeacon) {
        this.name = "";
        this.name_default = minewBeacon.getName();
        this.selected = false;
        this.major = minewBeacon.getMajor();
        this.minor = minewBeacon.getMinor();
        this.macAddress = minewBeacon.getMacAddress();
        this.isRegist = false;
        // The scanned distance becomes the stored range text, not realRange, so realRange stays -1
        // until setRealRange is called.
        this.range = String.valueOf(minewBeacon.getDistance());
        this.uuid = minewBeacon.getUuid();
    }


    /**
     * distance carries realRange ("-1.0" when unset), while range carries the stored range text.
     * The output depends on the Gson settings from Utils.createDefaultGson.
     */
    public String toJsonString() {
        BeaconToReact react = new BeaconToReact();
        react.defaultName = this.name_default;
        react.uuid = this.uuid;
        react.name = this.name;
        react.major = this.major;
        react.minor = this.minor;
        react.distance = String.valueOf(this.realRange);
        react.range = String.valueOf(this.range);
        return Utils.createDefaultGson().toJson(react);

    }

    /**
     * Flat holder whose public fields are what Gson writes. Their names become the property names
     * unless the Gson settings rename them.
     */
    private static class BeaconToReact {
        public String defaultName;
        public String uuid;
        public String name;
        public String major;
        public String minor;
        public String distance;
        public String range;
    }
}
