/*
 * Turns the server's list of Datum rows into GPSModel objects. Each row holds a "lat,lng" text, a
 * range text and an encoded name. getGpsModelList, getRows and getRow run the same conversion and
 * differ only in the container returned, a List or a ListGPSModel. Rows whose range or coordinates
 * fail number parsing are logged and skipped, so the result can be shorter than data. A null data
 * gives an empty result.
 */
package com.module.hanbiro.punchsupport.model;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Model get list gps from server
 */
public class GetListGpsResponse implements IBGetListGpsResponse {
    private int code;
    private List<Datum> data;

    private List<GPSModel> gpsModelList;

    /**
     * Rebuilds and replaces the gpsModelList field on every call, so a list returned earlier is
     * not updated afterwards.
     */
    @Override
    public List<GPSModel> getGpsModelList() {
        gpsModelList = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GPSModel gps = new GPSModel();
                Datum datum = data.get(i);
                // Index 0 is taken as latitude and index 1 as longitude, so "37.5,127.0" gives
                // LatLng(37.5, 127.0).
                String[] gpsArrayStr = datum.getGps().split(",");
                // Uri.decode undoes percent-encoding, so "A%20B" becomes "A B".
                gps.setName(Uri.decode(datum.getName()));
                try {
                    gps.setRange(Integer.valueOf(datum.getRange()));
                    gps.setLatlgn(new LatLng(Double.valueOf(gpsArrayStr[0]), Double.valueOf(gpsArrayStr[1])));
                } catch (NumberFormatException e) {
                    Log.d("GetListGpsResponse", "cache " + e.getMessage());
                    // Skips the row. For example, a range of "100m" fails Integer.valueOf and that
                    // entry never reaches the list, while the remaining rows keep their order.
                    continue;
                }
                gpsModelList.add(gps);
            }
        }
        return gpsModelList;
    }

    @Override
    public ListGPSModel getRows() {
        ListGPSModel listGPSModel = new ListGPSModel();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GPSModel gps = new GPSModel();
                Datum datum = data.get(i);
                String[] gpsArrayStr = datum.getGps().split(",");
                gps.setName(Uri.decode(datum.getName()));
                try {
                    gps.setRange(Integer.valueOf(datum.getRange()));
                    gps.setLatlgn(new LatLng(Double.valueOf(gpsArrayStr[0]), Double.valueOf(gpsArrayStr[1])));
                } catch (NumberFormatException e) {
                    Log.d("GetListGpsResponse", "cache " + e.getMessage());
                    continue;
                }
                listGPSModel.add(gps);
            }
        }
        return listGPSModel;
    }

    /**
     * Identical to getRows, but not declared in IBGetListGpsResponse.
     */
    public ListGPSModel getRow() {
        ListGPSModel listGPSModel = new ListGPSModel();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                GPSModel gps = new GPSModel();
                Datum datum = data.get(i);
                String[] gpsArrayStr = datum.getGps().split(",");
                gps.setName(Uri.decode(datum.getName()));
                try {
                    gps.setRange(Integer.valueOf(datum.getRange()));
                    gps.setLatlgn(new LatLng(Double.valueOf(gpsArrayStr[0]), Double.valueOf(gpsArrayStr[1])));
                } catch (NumberFormatException e) {
                    Log.d("GetListGpsResponse", "cache " + e.getMessage());
                    continue;
                }
                listGPSModel.add(gps);
            }
        }
        return listGPSModel;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * Holds one raw row. All three values are kept as text and are converted only by the methods
     * above.
     */
    class Datum {
        private String gps;
        private String range;
        private String name;

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
