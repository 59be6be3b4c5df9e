/*
 * Robolectric tests for BeaconService. iBeacon advertisements go to the scan callbacks the service
 * registered on the shadow BLE scanner. The service's own looper thread is then pumped one second
 * at a time, and each test reads the last ACTION_UPDATE_NEW_BEACON_LIST local broadcast. That
 * broadcast carries three lists: the configured beacons within their range, every heard beacon
 * converted and marked registered or not, and the raw detected beacons. Each test must start the
 * service through startWithServerBeacons, because tearDown destroys the controller it sets.
 */
package com.module.hanbiro.punchsupport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.module.hanbiro.punchsupport.BeaconPunchSupport;
import com.module.hanbiro.punchsupport.model.BeaconModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    /**
     * The office's beacons: the front door one is in range, the warehouse one far away; both
     * may be 5 m away at most.
     */
    private static final String SERVER = "[{\"name\":\"Front door\",\"name_default\":\"MiniBeacon_00101\",\"major\":\"10\",\"minor\":\"101\",\"range\":\"5\"},"
            + "{\"name\":\"Warehouse\",\"name_default\":\"MiniBeacon_00102\",\"major\":\"10\",\"minor\":\"102\",\"range\":\"5\"}]";

    /**
     * Every broadcast the service sends, in order; the helpers return the last one.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;
    private BluetoothAdapter adapter;
    private ServiceController<BeaconService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both the BLE system feature and an enabled adapter are set up before the service starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(BeaconService.ACTION_UPDATE_NEW_BEACON_LIST));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * An iBeacon advertisement (measured power -59 dBm at 1 m) as the radio hears it.
     */
    private ScanResult advertisement(String mac, String name, int minor, int rssi) {
        // Capacity is 3 bytes of flags, 27 for the manufacturer data (length byte plus 26) and 2
        // plus the name for the local name; "MiniBeacon_00101" gives 3 + 27 + 2 + 16 = 48 bytes.
        ByteBuffer data = ByteBuffer.allocate(3 + 27 + 2 + name.length());
        data.put(new byte[]{2, 0x01, 0x06});
        // Manufacturer-specific data of 26 bytes: company identifier, then the iBeacon type 0x02
        // and its 21-byte payload length.
        data.put(new byte[]{26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        // The 16-byte proximity UUID that the first test expects back as
        // e2c56db5-dffb-48d2-b060-d0f5a71096e0.
        data.putLong(0xE2C56DB5DFFB48D2L).putLong(0xB060D0F5A71096E0L);
        // Major is always 10 and minor is the beacon's number, matching the major and minor of the
        // SERVER entries; -59 is the measured power.
        data.putShort((short) 10).putShort((short) minor).put((byte) -59);
        // Complete local name (AD type 0x09), which BeaconModel.getName_default is expected to
        // report.
        data.put((byte) (name.length() + 1)).put((byte) 0x09).put(name.getBytes(StandardCharsets.US_ASCII));
        // Timestamp 0 is enough here; the RSSI passed in is what sets the distance.
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(data.array()), rssi, 0);
    }

    private ShadowBluetoothLeScanner radio() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    private void startWithServerBeacons() {
        BeaconPunchSupport beacons = new BeaconPunchSupport(app);
        BeaconService.startBeaconService(app, beacons.getListBeaconModels(SERVER));
        // Robolectric does not run a started service by itself, so the intent captured from
        // startBeaconService is used to build, create and start the service by hand.
        service = Robolectric.buildService(BeaconService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Lets the seconds pass one by one, the service's loop thread sending what is due in each.
     */
    private Intent lastBroadcastAfter(int seconds, ScanResult... heardEachSecond) {
        // Each pass is one second: hand every result to every registered callback, advance the
        // main clock, then let the service's thread do its due work.
        for (int i = 0; i < seconds; i++) {
            for (ScanResult result : heardEachSecond) {
                for (ScanCallback callback : radio().getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The service's looper is found by its thread name, so it must equal the name the
                // service gives its handler thread; otherwise nothing is pumped.
                if (looper.getThread().getName().equals("LocationTrackingServiceHandler")) {
                    shadowOf(looper).idle();
                }
            }
            // Idled again to deliver the local broadcast that the service thread posted during
            // this second.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // At least one broadcast must have been sent by now, or get(-1) throws.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private Intent switchBluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        // The adapter state and the ACTION_STATE_CHANGED broadcast are both set, so the two agree
        // when the service reacts.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static List<BeaconModel> list(Intent intent, String key) {
        return intent.getParcelableArrayListExtra(key);
    }

    private static BeaconModel find(List<BeaconModel> list, String nameDefault) {
        for (BeaconModel beacon : list) {
            if (beacon.getName_default().equals(nameDefault)) {
                return beacon;
            }
        }
        return null;
    }

    @Test
    public void configuredBeaconsInRangeAreSentAndBluetoothOffEmptiesTheLists() {
        radio().addScanResult(advertisement("C3:00:00:00:01:01", "MiniBeacon_00101", 101, -62));
        radio().addScanResult(advertisement("C3:00:00:00:01:02", "MiniBeacon_00102", 102, -90));
        radio().addScanResult(advertisement("C3:00:00:00:09:99", "MiniBeacon_00999", 999, -65));
        startWithServerBeacons();

        Intent sent = lastBroadcastAfter(6);
        List<BeaconModel> inRange = list(sent, BeaconService.BUNDLE_EXT_BEACON_FILTER);
        assertEquals(1, inRange.size());
        assertEquals("Front door", inRange.get(0).getName());
        // Expected ranges follow 10^((−59 − RSSI) / 20) metres: −62 dBm gives 10^0.15 ≈ 1.41 m,
        // and −90 dBm gives 10^1.55 ≈ 35.5 m.
        assertEquals(1.41, inRange.get(0).getRealRange(), 0.01);
        List<BeaconModel> converted = list(sent, BeaconService.BUNDLE_EXT_BEACON_CONVERT);
        // The converted list holds all three heard beacons; the warehouse beacon is registered but
        // 35.5 m off, so it is left out of the filtered list.
        assertEquals(3, converted.size());
        BeaconModel warehouse = find(converted, "MiniBeacon_00102");
        assertEquals("Warehouse", warehouse.getName());
        assertTrue(warehouse.isRegist());
        assertEquals(35.5, warehouse.getRealRange(), 0.1);
        // Minor 999 has no SERVER entry, so it is converted but not marked registered.
        assertFalse("not configured", find(converted, "MiniBeacon_00999").isRegist());
        List<BeaconModel> detected = list(sent, BeaconService.BUNDLE_EXT_BEACON_DETECTED);
        assertEquals(3, detected.size());
        BeaconModel other = find(detected, "MiniBeacon_00999");
        assertEquals("C3:00:00:00:09:99", other.getMacAddress());
        assertEquals("10", other.getMajor());
        assertEquals("999", other.getMinor());
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", other.getUuid());

        sent = switchBluetooth(false);
        // Turning Bluetooth off sends a broadcast at once, with state false and empty filtered and
        // converted lists.
        assertFalse(sent.getBooleanExtra(BeaconService.BUNDLE_EXT_BLUETOOTH_STATE, true));
        assertTrue(list(sent, BeaconService.BUNDLE_EXT_BEACON_FILTER).isEmpty());
        assertTrue(list(sent, BeaconService.BUNDLE_EXT_BEACON_CONVERT).isEmpty());
    }

    @Test
    public void aBeaconHeardOutOfItsRangeStaysInRangeForFourMissesThenDrops() {
        radio().addScanResult(advertisement("C3:00:00:00:01:01", "MiniBeacon_00101", 101, -62));
        startWithServerBeacons();
        // Eight seconds at 1.41 m puts the front-door beacon firmly in range before the misses
        // begin.
        assertEquals(1, list(lastBroadcastAfter(8), BeaconService.BUNDLE_EXT_BEACON_FILTER).size());

        // the user walks away: from now on the beacon is heard 35 m off, beyond its 5 m
        ScanResult farAway = advertisement("C3:00:00:00:01:01", "MiniBeacon_00101", 101, -90);
        Intent sent = lastBroadcastAfter(3, farAway);
        // After three out-of-range seconds the beacon is still reported in range.
        assertEquals("three misses", 1, list(sent, BeaconService.BUNDLE_EXT_BEACON_FILTER).size());

        sent = lastBroadcastAfter(5, farAway);
        // Five more far seconds, eight misses in all, and it has left the filtered list; it stays
        // in the converted list at its heard 35.5 m.
        assertTrue(list(sent, BeaconService.BUNDLE_EXT_BEACON_FILTER).isEmpty());
        BeaconModel converted = list(sent, BeaconService.BUNDLE_EXT_BEACON_CONVERT).get(0);
        assertTrue(converted.isRegist());
        assertEquals(35.5, converted.getRealRange(), 0.1);
    }

    @Test
    public void aListOnceSentDoesNotChangeWithLaterUpdates() {
        radio().addScanResult(advertisement("C3:00:00:00:01:01", "MiniBeacon_00101", 101, -62));
        startWithServerBeacons();
        // Kept from an earlier broadcast. Local broadcasts hand over the same in-process objects
        // without parcelling, so this checks that the service does not change a list after sending
        // it.
        List<BeaconModel> inRange = list(lastBroadcastAfter(6), BeaconService.BUNDLE_EXT_BEACON_FILTER);

        // the warehouse beacon comes into range as well
        lastBroadcastAfter(1, advertisement("C3:00:00:00:01:02", "MiniBeacon_00102", 102, -62));
        assertEquals(1, inRange.size());
    }

    @Test
    public void whenBluetoothComesBackTheScanStartsAgain() {
        radio().addScanResult(advertisement("C3:00:00:00:01:01", "MiniBeacon_00101", 101, -62));
        startWithServerBeacons();
        switchBluetooth(false);
        // While Bluetooth is off, seconds pass with nothing in range.
        assertTrue(list(lastBroadcastAfter(6), BeaconService.BUNDLE_EXT_BEACON_FILTER).isEmpty());

        switchBluetooth(true);
        // Once Bluetooth is back on, the scan restarts and the front-door beacon is found again
        // within five seconds.
        assertEquals("Front door", list(lastBroadcastAfter(5), BeaconService.BUNDLE_EXT_BEACON_FILTER).get(0).getName());
    }
}
