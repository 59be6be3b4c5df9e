/*
 * Parses the beacon list sent by the server into BeaconModel objects and keeps the last parsed
 * list for later reads, and asks the user to turn Bluetooth on through the system enable-Bluetooth
 * request.
 */
package com.module.hanbiro.punchsupport;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.module.hanbiro.punchsupport.model.BeaconModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BeaconPunchSupport {
    private static final String TAG = "BeaconPunchSupport";

    public static final int REQUEST_ENABLE_BT = 2;

    private Context mContext;
    /**
     * Null until getListBeaconModels runs; a null or empty JSON string also leaves it null.
     */
    private ArrayList<BeaconModel> beaconModelsServer;

    public BeaconPunchSupport(Context mContext) {
        this.mContext = mContext;
    }


    public ArrayList<BeaconModel> getBeaconModelsServer() {
        return beaconModelsServer;
    }

    /**
     * parse beacon list from server json and keep it
     */
    public ArrayList<BeaconModel> getListBeaconModels(String data){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<BeaconModel> element type that Gson
        // needs at runtime.
        Type type = new TypeToken<ArrayList<BeaconModel>>() {
        }.getType();
        beaconModelsServer = gson.fromJson(data, type);
        return beaconModelsServer;
    }

    /**
     * ask user to enable bluetooth in case bluetooth is turned off
     */
    public void showBLEDialog() {
        // mContext must be an Activity or the cast throws; the answer comes back to that
        // Activity's onActivityResult with request code REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity)mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }



}
