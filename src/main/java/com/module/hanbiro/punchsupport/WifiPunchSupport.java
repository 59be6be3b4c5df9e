/*
 * Keeps the server's registered Wi-Fi entries as parsed JSON responses and answers whether the
 * device's current Wi-Fi is among them, either by comparing the raw encrypted names or by
 * decrypting them into a ListWifiModel matched against the current MAC. setListWifiServer must run
 * first; until then checkWifiRegistered and getListWifiModel see no entries. WifiScanReceiver
 * separately turns system Wi-Fi broadcasts into a ListWifiModel handed to an overridable hook, and
 * getWifiScanIntentFilter supplies the actions it expects.
 */
package com.module.hanbiro.punchsupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.module.hanbiro.punchsupport.model.ListWifiModel;
import com.module.hanbiro.punchsupport.model.WifiModel;
import com.module.hanbiro.punchsupport.model.WifiPunchResponse;
import com.module.hanbiro.punchsupport.utils.WifiUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The server list is kept as raw responses. Each name field holds an encrypted "mac|name" string
 * that decryptWifiList decrypts.
 */
public class WifiPunchSupport {
    public static final String CANNOT_PARSE_LIST_DATA = "CANNOT_PARSE_LIST_DATA";
    public static final String REQUIRE_ENABLE_GPS = "REQUIRE_ENABLE_GPS";
    public static final String CANNOT_PUNCH = "CANNOT_PUNCH";

    private Context mContext;

    private List<WifiPunchResponse> listWifiServer;

    public WifiPunchSupport(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * check whether the current wifi mac is in the wifi model list
     */
    public boolean checkCanPunch(ListWifiModel listWifiModel) {

        // True exactly when WifiUtil.getExistWifiModelByMac returns a model for the current MAC;
        // the list passed in, not the stored server list, is searched.
        String currentMacAddr = WifiUtil.getCurrentMac(mContext);
        boolean wifiMatch = false;
        WifiModel wifiModel = WifiUtil.getExistWifiModelByMac(listWifiModel, currentMacAddr);
        if (wifiModel != null) {
            wifiMatch = true;
        }
        return wifiMatch;
    }

    /**
     * check whether the given encrypted "mac|name" text is in the server wifi list
     */
    public boolean checkWifiRegistered(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (listWifiServer != null) {
            for (WifiPunchResponse wifiPunchResponse : listWifiServer) {
                // Exact, case-sensitive comparison against the still-encrypted names, so the
                // caller must pass the encrypted form.
                if (ssid.equals(wifiPunchResponse.getName())) {
                    return true;

                }
            }
        }
        return false;
    }


    /**
     * Replaces the kept list. Null or empty data leaves it null, which checkWifiRegistered reads
     * as no match and decryptWifiList as an empty list. Malformed JSON throws to the caller.
     */
    public void setListWifiServer(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<WifiPunchResponse>>() {
        }.getType();
        listWifiServer = gson.fromJson(data, type);
    }

    public ListWifiModel getListWifiModel(){

        // Decrypts on every call, so each call builds a new list.
        return decryptWifiList(listWifiServer);
    }

    /**
     * decrypt server wifi entries ("mac|name") into WifiModels, current wifi first
     */
    private ListWifiModel decryptWifiList(List<WifiPunchResponse> listWifi) {
        ListWifiModel listWifiModel = new ListWifiModel();
        if (listWifi != null) {
            WifiModel currWifiModel = null;
            WifiModel wifiModel;
            for (int i = 0; i < listWifi.size(); i++) {
                wifiModel = new WifiModel();
                try {
                    String strDecrypt = WifiUtil.decryptWifiString(listWifi.get(i).getName());
                    // An entry that decrypts to empty is skipped.
                    if (TextUtils.isEmpty(strDecrypt)){
                        continue;
                    }
                    // split takes a regex, so the bar is escaped; e.g. "aa:bb|Office" gives MAC
                    // "aa:bb" and name "Office". Text without a bar leaves result[1] missing, and
                    // the exception is caught below, dropping just that entry.
                    String[] result = strDecrypt.split("\\|");
                    wifiModel.setWifiMac(result[0]);
                    wifiModel.setWifiName(result[1]);
                    // The matching entry is held back; if several entries match the current MAC,
                    // only the last is kept and the earlier ones are dropped.
                    if (wifiModel.getWifiMac().equals(WifiUtil.getCurrentMac(mContext))) {
                        currWifiModel = wifiModel;
                    } else {
                        listWifiModel.add(wifiModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (currWifiModel != null) {
                // Added at index 0 after the loop so the current network heads the list.
                listWifiModel.add(currWifiModel, 0);
            }
        }
        return listWifiModel;

    }


    public static IntentFilter getWifiScanIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Pairs with WifiScanReceiver, which handles exactly these three actions.
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return intentFilter;
    }

    /**
     * wifi broadcast receiver
     */
    public static class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                return;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A supplicant change stops here when disconnected; in every other state it still
            // fails the action test below, so supplicant broadcasts never produce a list.
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState supplicantState = wifiInfo.getSupplicantState();
                if (SupplicantState.DISCONNECTED.equals(supplicantState)) {
                    return;
                }
            }

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

                List<ScanResult> scanResults = wifiManager.getScanResults();

                String currentWifiSsid = WifiUtil.getCurrentSsid(context, wifiInfo);

                WifiModel wifiModel;
                ListWifiModel listWifiModel = new ListWifiModel();
                for (int i = 0; i < scanResults.size(); i++) {
                    wifiModel = new WifiModel();
                    // Marked connected by SSID equality, so every scanned access point sharing the
                    // current network's SSID is marked.
                    wifiModel.setConnected(scanResults.get(i).SSID.equals(currentWifiSsid));
                    wifiModel.setWifiName(scanResults.get(i).SSID);
                    wifiModel.setWifiMac(scanResults.get(i).BSSID);
                    // Entries with an empty SSID, such as hidden networks, are left out.
                    if (!TextUtils.isEmpty(wifiModel.getWifiName())) {
                        listWifiModel.add(wifiModel);
                    }
                }
                onReceivedWifiList(listWifiModel);
            }
        }

        /**
         * Does nothing here; onReceive is final, so subclasses receive results by overriding this
         * hook.
         */
        protected void onReceivedWifiList(ListWifiModel listWifiModel) {
            // override
        }
    }


}
