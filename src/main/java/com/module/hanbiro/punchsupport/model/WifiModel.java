package com.module.hanbiro.punchsupport.model;

import com.module.hanbiro.punchsupport.utils.Utils;

/**
 * A Wi-Fi network: its name (SSID) and MAC (BSSID), from a scan or from the server's list.
 */
public class WifiModel {
    private String wifiName;
    private String wifiMac;
    private boolean wifiConnected;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public boolean isConnected() {
        return wifiConnected;
    }

    public void setConnected(boolean connected) {
        this.wifiConnected = connected;
    }

    /**
     * The field names are the JSON keys: wifiName, wifiMac, wifiConnected.
     */
    public String toJsonString() {
        return Utils.createDefaultGson().toJson(this);
    }
}
