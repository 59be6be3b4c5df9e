// Stand-in for the Minew beacon SDK's manager (the SDK is not served): it scans with the
// platform's Bluetooth LE scanner, turns iBeacon advertisements into MinewBeacons and reports the
// beacons in range to its listener once a second.
package com.minew.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MinewBeaconManager {
    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final long RANGE_PERIOD = 1000;
    /**
     * A beacon not heard for this long is out of range.
     */
    private static final long LOST_AFTER = 10 * 1000;

    private static MinewBeaconManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, MinewBeacon> beacons = new LinkedHashMap<>();
    private final Map<String, Long> lastHeard = new LinkedHashMap<>();
    private MinewBeaconManagerListener listener;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }
    };

    private final Runnable rangeTask = new Runnable() {
        @Override
        public void run() {
            List<MinewBeacon> gone = new ArrayList<>();
            long now = SystemClock.elapsedRealtime();
            Iterator<Map.Entry<String, Long>> iterator = lastHeard.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                if (now - entry.getValue() > LOST_AFTER) {
                    gone.add(beacons.remove(entry.getKey()));
                    iterator.remove();
                }
            }
            if (listener != null) {
                if (!gone.isEmpty()) {
                    listener.onDisappearBeacons(gone);
                }
                listener.onRangeBeacons(new ArrayList<>(beacons.values()));
            }
            handler.postDelayed(this, RANGE_PERIOD);
        }
    };

    public static MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager();
        }
        return instance;
    }

    public void setMinewbeaconManagerListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startService() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void stopService() {
        stopScan();
        adapter = null;
    }

    /**
     * Scans while the adapter is on; otherwise only reports the adapter's state.
     */
    public void startScan() {
        if (adapter == null) {
            startService();
        }
        BluetoothState state = adapter == null ? BluetoothState.NOT_SUPPORTED
                : adapter.isEnabled() ? BluetoothState.POWER_ON : BluetoothState.POWER_OFF;
        if (listener != null) {
            listener.onUpdateBluetoothState(state);
        }
        if (state != BluetoothState.POWER_ON || scanner != null) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        scanner.startScan(scanCallback);
        handler.postDelayed(rangeTask, RANGE_PERIOD);
    }

    /**
     * Stops scanning; the beacons known so far are reported gone.
     */
    public void stopScan() {
        handler.removeCallbacks(rangeTask);
        if (scanner != null && adapter != null && adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
        if (beacons.isEmpty()) {
            return;
        }
        List<MinewBeacon> gone = new ArrayList<>(beacons.values());
        beacons.clear();
        lastHeard.clear();
        if (listener != null) {
            listener.onDisappearBeacons(gone);
            listener.onRangeBeacons(Collections.<MinewBeacon>emptyList());
        }
    }

    /**
     * iBeacon layout of Apple's manufacturer data: 0x02 0x15, uuid (16 bytes), major (2), minor
     * (2), measured power at 1 m (1, signed). Other advertisements are ignored.
     */
    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        int txPower = buffer.get();
        String name = record.getDeviceName() == null ? "" : record.getDeviceName();
        String mac = result.getDevice().getAddress();

        MinewBeacon beacon = new MinewBeacon(name, uuid, major, minor, mac, result.getRssi(), txPower);
        boolean appeared = !beacons.containsKey(mac);
        beacons.put(mac, beacon);
        lastHeard.put(mac, SystemClock.elapsedRealtime());
        if (appeared && listener != null) {
            listener.onAppearBeacons(Collections.singletonList(beacon));
        }
    }
}
