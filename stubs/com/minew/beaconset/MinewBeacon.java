// Stand-in for the Minew beacon SDK's beacon (the SDK is not served): one iBeacon as its last
// advertisement showed it.
package com.minew.beaconset;

public class MinewBeacon {
    /**
     * The signal loses this many dB per tenfold distance (free space: 20).
     */
    private static final double PATH_LOSS = 20;

    private final String name;
    private final String uuid;
    private final String major;
    private final String minor;
    private final String macAddress;
    private final float distance;

    MinewBeacon(String name, String uuid, int major, int minor, String macAddress, int rssi, int txPower) {
        this.name = name;
        this.uuid = uuid;
        this.major = String.valueOf(major);
        this.minor = String.valueOf(minor);
        this.macAddress = macAddress;
        // txPower is the rssi measured at 1 m
        this.distance = (float) Math.pow(10, (txPower - rssi) / PATH_LOSS);
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Metres, from the signal strength and the beacon's measured power.
     */
    public float getDistance() {
        return distance;
    }
}
