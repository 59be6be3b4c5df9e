// Stand-in for the Minew beacon SDK's Bluetooth state (the SDK is not served): the states of the
// adapter that the manager reports to its listener.
package com.minew.beaconset;

public enum BluetoothState {
    NOT_SUPPORTED,
    POWER_OFF,
    POWER_ON
}
