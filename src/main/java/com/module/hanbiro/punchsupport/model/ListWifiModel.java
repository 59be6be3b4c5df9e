/*
 * Wraps a Vector of WifiModel, with appends that either copy all entries or skip those whose Wi-Fi
 * MAC is already present.
 */
package com.module.hanbiro.punchsupport.model;

import java.util.List;
import java.util.Vector;

public class ListWifiModel {
    private Vector<WifiModel> list = new Vector<>();

    public Vector<WifiModel> getList() {
        return list;
    }

    public WifiModel get(int pos) {
        return list.get(pos);
    }

    public int getSize() {
        return list.size();
    }

    public void add(WifiModel wifiModel) {
        list.add(wifiModel);
    }

    public void add(WifiModel wifiModel, int pos) {
        list.insertElementAt(wifiModel, pos);
    }


    /**
     * Appends one by one with no duplicate check, giving the same result as addAll.
     */
    public void add(ListWifiModel wifiModels) {
        for (int i = 0; i < wifiModels.getSize(); i++) {
            add(wifiModels.get(i));
        }
    }

    public void addAll(ListWifiModel listWifiModel){
        list.addAll(listWifiModel.getList());
    }

    /**
     * Each check runs against the list as it grows. If two inputs share a MAC, only the first is
     * added.
     */
    public void addListNotDuplicate(List<WifiModel> wifiModels) {
        for (int i = 0; i < wifiModels.size(); i++) {
            WifiModel wifiModel = wifiModels.get(i);
            if (!checkExist(wifiModel)) {
                add(wifiModel);
            }
        }
    }

    public void clear() {
        list.clear();
    }

    public void remove(WifiModel wifiModel) {
        this.list.remove(wifiModel);
    }

    /**
     * Compares getWifiMac() values only; the models' other fields are ignored.
     */
    private boolean checkExist(WifiModel wifiModel) {
        for (int i = 0; i < getSize(); i++) {
            WifiModel storedModel = get(i);
            if (storedModel.getWifiMac().equals(wifiModel.getWifiMac())) {
                return true;
            }
        }
        return false;
    }
}
