/*
 * Answers whether the device has a Bluetooth adapter that can scan for LE beacons and whether that
 * adapter is turned on, both reading the adapter through the system BluetoothManager.
 */
package com.module.hanbiro.punchsupport.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothUtils {

    /**
     * True when the device has a Bluetooth adapter that can scan for LE beacons.
     */
    public static boolean isBluetoothSupport(Context context) {
        return getAdapter(context) != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnable(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without the Bluetooth service gives a null manager, so both public checks
        // answer false rather than throwing.
        return manager == null ? null : manager.getAdapter();
    }
}
