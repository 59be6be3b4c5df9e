/*
 * Process-wide singleton holding location, Wi-Fi and NFC system services, used to test whether
 * those features exist and are on, to open their settings screens, and to judge whether a location
 * reading is mocked or too close to the last mocked one. isPlausibleLocation keeps state across
 * calls in numGoodReadings and lastMockLocation, so all callers share one history.
 */
package com.module.hanbiro.punchsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;

import com.module.hanbiro.punchsupport.utils.Debug;

public class PunchTimeController {

    private static final String TAG = "PunchTimeController";

    private static PunchTimeController instance;

    private LocationManager locationManager;

    private WifiManager wifiManager;

    private NfcAdapter nfcAdapter;

    private NfcManager nfcManager;

    private int numGoodReadings;
    private Location lastMockLocation;


    public static PunchTimeController getInstance(Context mContext){
        // Built from the first Context passed in; later calls ignore their argument.
        if (instance == null){
            instance = new PunchTimeController(mContext);
        }
        return instance;
    }

    private PunchTimeController(Context mContext){
        this.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // The application context is used for Wi-Fi; the other services come from the caller's
        // context.
        this.wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.nfcManager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
        if (nfcManager != null){
            // nfcAdapter stays null when the device reports no NFC service or adapter, which
            // isDeviceSupportNFC reads as unsupported.
            this.nfcAdapter = nfcManager.getDefaultAdapter();
        }
    }


    public boolean isDeviceSupportNFC(){
        if (nfcAdapter != null){
            return true;
        }
        return false;
    }

    public boolean isNFCEnabled(){
        if (isDeviceSupportNFC()){
            try {
                // Any exception from the adapter is taken as NFC off.
                return nfcAdapter.isEnabled();
            }catch (Exception e){
                return false;
            }
        }
        return false;
    }



    public boolean isWifiEnabled(){
        return wifiManager.isWifiEnabled();
    }


    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public boolean haveFakeLocationAppEnabled(Context mContext) {
        return isMockSettingsON(mContext);
    }


    public boolean isFakeLocation(Context mContext, Location location) {
        if (location == null){
            return false;
        }
        boolean isMock = false;
        // From API 18 the reading itself says whether it came from a mock provider; before that
        // the answer comes from the global allow-mock setting for every reading, true unless it is
        // "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMock = location.isFromMockProvider();
        } else {
            isMock = !Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }
        return isMock;
    }


    public boolean isPlausibleLocation(Context context, Location currentLocation) {
        boolean isFake = isFakeLocation(context, currentLocation);
        if (isFake) {
            // A mock reading restarts the good-reading count and becomes the reference point, so
            // the check below compares it with itself, distance 0, and returns false.
            lastMockLocation = currentLocation;
            numGoodReadings = 0;
        } else {
            Debug.v(TAG, "numGoodReadings" + numGoodReadings);
            numGoodReadings = Math.min(numGoodReadings + 1, 1000000);   // Keep the count from going over

        }
        // After 20 real readings in a row the mock record is cleared and every reading passes
        // until the next mock one.
        if (numGoodReadings >= 20) {
            Debug.v(TAG, "We only clear that incident record after a significant show of good behavior");
            lastMockLocation = null;
        }
        if (lastMockLocation == null) {
            Debug.v(TAG, "If there's nothing to compare against, we have to trust it");
            return true;
        }
        double d = currentLocation.distanceTo(lastMockLocation);
        Debug.v(TAG, "distance with last mock location" + d);
        double threshold = 1000; // in meters
        // Example: a real reading 300 m from the last mock point returns false, one 1500 m away
        // returns true.
        return (d > threshold);
    }


    public void startNFCSettingsActivity(Activity activity){
        // API 16 and later have a dedicated NFC settings screen; older versions open the wireless
        // settings.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } else {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }


    public void startWifiSettingActivity(Activity activity){
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * This method reports whether "mock location" data is enabled.
     * Always false on API 23 and later.
     */

    @SuppressWarnings("deprecation")
    private boolean isMockSettingsON(Context mContext) {
        boolean isMockOn = false;
        try {
            // if marshmallow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return false;
            } else {
                // prior to API 23
                isMockOn = !Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMockOn;
    }




}
