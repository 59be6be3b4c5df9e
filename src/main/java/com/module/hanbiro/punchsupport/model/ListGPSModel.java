/*
 * Wraps a Vector of GPSModel with add, insert, remove and lookup helpers, plus filters driven by
 * each model's isChecked and isChangeLocation flags.
 */
package com.module.hanbiro.punchsupport.model;

import java.util.Vector;

public class ListGPSModel {
    private Vector<GPSModel> list = new Vector<>();

    /**
     * Returns the live Vector. After updateListAfterRemove replaces it, an earlier reference no
     * longer reflects this list.
     */
    public Vector<GPSModel> getList() {
        return list;
    }

    public GPSModel get(int pos) {
        return list.get(pos);
    }

    public int getSize() {
        return list.size();
    }

    public void add(GPSModel gpsModel) {
        list.add(gpsModel);
    }

    /**
     * pos must be from 0 to getSize(); insertElementAt throws otherwise.
     */
    public void add(GPSModel gpsModel, int pos) {
        list.insertElementAt(gpsModel, pos);
    }


    public void add(ListGPSModel gpsModels) {
        list.addAll(gpsModels.list);
    }



    public void remove(GPSModel gpsModel) {
        list.remove(gpsModel);
    }

    public GPSModel remove(int pos) {
        return list.remove(pos);
    }

    /**
     * Unchecked models always stay. A checked model stays only if it equals an entry of
     * listGPSCurrent, which means the same object, since GPSModel defines no equals. With A
     * unchecked, B checked and current holding B, the result is [A, B]; without B in current it is
     * [A].
     */
    public void updateListAfterRemove(ListGPSModel listGPSCurrent) {
        Vector<GPSModel> listNew = new Vector<>();
        for (int i = 0; i < list.size(); i++) {
            GPSModel gpsModel = list.get(i);
            if (!gpsModel.isChecked) {
                listNew.add(gpsModel);
            } else {
                for (int j = 0; j < listGPSCurrent.getSize(); j++) {
                    if(gpsModel.equals(listGPSCurrent.get(j))) {
                        listNew.add(gpsModel);
                    }
                }
            }
        }
        this.list = listNew;
    }

    /**
     * Matches on idMarker and returns the first hit, or null when none matches.
     */
    public GPSModel findModelByLatLgn(String tag) {
        for (int i = 0; i < list.size(); i++) {
            GPSModel gpsModel = list.get(i);
            if(gpsModel.getIdMarker().equals(tag)) {
                return gpsModel;
            }
        }
        return null;
    }

    /**
     * Returns a new wrapper around the same model objects, so changes to them show in both lists.
     */
    public ListGPSModel getListGpsChangedLocation() {
        ListGPSModel listGps = new ListGPSModel();
        for (int i = 0; i < list.size(); i++) {
            GPSModel gpsModel = list.get(i);
            if(gpsModel.isChangeLocation()) {
                listGps.add(gpsModel);
            }
        }
        return listGps;
    }

    public void clear() {
        list.clear();
    }
}
