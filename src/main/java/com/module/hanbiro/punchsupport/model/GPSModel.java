/*
 * Describes one GPS area: a marker id, a current and a previous LatLng, an integer range, a name,
 * a type and a measured rangeCurrent, plus the isChecked and isChangeLocation flags. It is
 * Parcelable, writing and reading its fields in one fixed order, and copy() builds a new model
 * with most fields carried over. ListGPSModel reads isChecked, isChangeLocation and idMarker to
 * filter and look up models.
 */
package com.module.hanbiro.punchsupport.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class GPSModel implements Parcelable {
    private boolean isChangeLocation;

    private String idMarker;
    private LatLng latlgn;
    private LatLng oldLatLgn;
    private int range; // get tu server
    private String name;

    private String type;

    private double rangeCurrent;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Must read in exactly the order writeToParcel writes. type is not part of the parcel, so it
     * comes back null.
     */
    protected GPSModel(Parcel in) {
        isChangeLocation = in.readByte() != 0;
        idMarker = in.readString();
        // LatLng is Parcelable, and readValue needs its class loader to rebuild it. A null written
        // by writeValue reads back as null.
        latlgn = (LatLng) in.readValue(LatLng.class.getClassLoader());
        oldLatLgn = (LatLng) in.readValue(LatLng.class.getClassLoader());
        range = in.readInt();
        name = in.readString();
        isChecked = in.readByte() != 0;
        rangeCurrent = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChangeLocation ? 1 : 0));
        dest.writeString(idMarker);
        dest.writeValue(latlgn);
        dest.writeValue(oldLatLgn);
        dest.writeInt(range);
        dest.writeString(name);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeDouble(rangeCurrent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GPSModel> CREATOR = new Creator<GPSModel>() {
        @Override
        public GPSModel createFromParcel(Parcel in) {
            return new GPSModel(in);
        }

        @Override
        public GPSModel[] newArray(int size) {
            return new GPSModel[size];
        }
    };

    public GPSModel() {

    }

    public double getRangeCurrent() {
        return rangeCurrent;
    }

    public void setRangeCurrent(double rangeCurrent) {
        this.rangeCurrent = rangeCurrent;
    }

    public LatLng getOldLatLgn() {
        return oldLatLgn;
    }

    public void setOldLatLgn(LatLng oldLatLgn) {
        this.oldLatLgn = oldLatLgn;
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public void setChangeLocation(boolean isChangeLocation) {
        this.isChangeLocation = isChangeLocation;
    }

    public String getIdMarker() {
        return idMarker;
    }

    public void setIdMarker(String idMarker) {
        this.idMarker = idMarker;
    }

    /**
     * Public flag that ListGPSModel.updateListAfterRemove reads directly. It is parceled and
     * copied along with the other fields.
     */
    public boolean isChecked;

    public LatLng getLatlgn() {
        return latlgn;
    }

    public void setLatlgn(LatLng latlgn) {
        this.latlgn = latlgn;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public static final String TYPE_CIRCLE = "circle";

    /**
     * References are shared, not cloned: the new model points at the same LatLng objects. type and
     * rangeCurrent keep their defaults, null and 0.0.
     */
    public GPSModel copy() {
        GPSModel model = new GPSModel();
        model.isChangeLocation = isChangeLocation;
        model.setIdMarker(idMarker);
        model.setLatlgn(latlgn);
        model.setOldLatLgn(oldLatLgn);
        model.setRange(range);
        model.setName(name);
        model.isChecked = isChecked;
        return model;
    }
}
