// Stand-in for the Minew beacon SDK's listener (the SDK is not served): what MinewBeaconManager
// reports while it scans.
package com.minew.beaconset;

import java.util.List;

public interface MinewBeaconManagerListener {
    void onAppearBeacons(List<MinewBeacon> minewBeacons);

    void onDisappearBeacons(List<MinewBeacon> minewBeacons);

    /**
     * Every beacon in range, once a second while scanning.
     */
    void onRangeBeacons(List<MinewBeacon> minewBeacons);

    void onUpdateBluetoothState(BluetoothState bluetoothState);
}
