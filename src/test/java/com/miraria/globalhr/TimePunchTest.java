/*
 * Tests for time punch tracking, covering the GPS, Wi-Fi and beacon kinds: "0", "1" and "2" are
 * punches, and "6", "5" and "7" are their admin forms. setUp saves a login, connects Wi-Fi to
 * Office, turns Bluetooth LE on and builds MainActivity. Each test then starts a kind through js,
 * moves time forward with pass, which also runs the BeaconService, feeds beacon advertisements and
 * drains the location thread, and compares the payload of the last event of each name. The last
 * test stops and restarts the activity to check that tracking stops, resumes for the saved kind
 * and ends at logout.
 */
package com.miraria.globalhr;

import static com.miraria.globalhr.MainActivity.SEND_TIME_PUNCH_INFO_ADMIN_EVENT;
import static com.miraria.globalhr.MainActivity.SEND_TIME_PUNCH_INFO_EVENT;
import static com.miraria.globalhr.MainActivity.SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.miraria.globalhr.modules.GlobalHRReactModule;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.utils.Preferences;
import com.module.hanbiro.punchsupport.GPSPunchSupport;
import com.module.hanbiro.punchsupport.service.BeaconService;
import com.module.hanbiro.punchsupport.utils.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/**
 * Time punch tracking as JavaScript drives it: onChangeTimePunch on the module of the running app,
 * then the events that MainActivity sends. The devices are Robolectric's: a GPS, Wi-Fi that sees
 * two networks (Office, registered on the server, and Cafe) and a Bluetooth radio that hears the
 * office's two configured beacons (Front door within its 5 m, Warehouse 35 m away).
 */
@RunWith(RobolectricTestRunner.class)
public class TimePunchTest {
    /**
     * BSSIDs of the two networks, used for the connection info and for the scan results.
     */
    private static final String OFFICE = "a4:2b:b0:01:02:03";
    private static final String CAFE = "c8:3a:35:0a:0b:0c";
    /**
     * Made with the app's own WifiUtil from "BSSID|SSID", so the test needs no fixed ciphertext.
     */
    private static final String OFFICE_ENCRYPTED = WifiUtil.encryptWifiString(OFFICE + "|Office");
    /**
     * The server list as JavaScript passes it: only Office is registered, not Cafe.
     */
    private static final String WIFI_SERVER = "[{\"name\":\"" + OFFICE_ENCRYPTED + "\"}]";
    /**
     * Both beacons share major 10 and a range of 5, and their minors 101 and 102 match the
     * advertisements that pass sends.
     */
    private static final String BEACON_SERVER = "[{\"name\":\"Front door\",\"name_default\":\"MiniBeacon_00101\",\"major\":\"10\",\"minor\":\"101\",\"range\":\"5\"},"
            + "{\"name\":\"Warehouse\",\"name_default\":\"MiniBeacon_00102\",\"major\":\"10\",\"minor\":\"102\",\"range\":\"5\"}]";
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    /**
     * Front door as the module reports it, including the distance it derives from the -62 dBm
     * signal; json() turns the single quotes into double ones.
     */
    private static final String FRONT_DOOR = "{'defaultName':'MiniBeacon_00101','uuid':'" + UUID
            + "','name':'Front door','major':'10','minor':'101','distance':'1.4125376','range':'5.0'}";

    private Application app;
    private WifiManager wifi;
    private BluetoothAdapter adapter;
    private ActivityController<MainActivity> main;
    private GlobalHRReactModule module;
    private DeviceEventManagerModule.EventEmitter events;
    /**
     * Set while a BeaconService started by the app is running and null when none is; pass creates
     * it and drops it, and tearDown destroys what is left.
     */
    private ServiceController<BeaconService> beaconService;

    @Before
    public void setUp() {
        app = HostDevice.ready();
        // The login is saved before MainActivity is built.
        LoginInformation.loginInformation().sethMail("kim@office.example").setToken("42").saveToDisk();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectTo("Office", OFFICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", OFFICE, "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", CAFE, "[ESS]", -70, 5180)));
        // The Bluetooth LE feature and an enabled adapter let beacon tracking start scanning.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Only the GPS provider is enabled, so turning it off later leaves no provider at all.
        gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        module = HostDevice.module(GlobalHRReactModule.class);
        events = HostDevice.events();
    }

    @After
    public void tearDown() {
        if (beaconService != null) beaconService.destroy();
    }

    /** The activity's location service (Robolectric keeps one per context). */
    private ShadowLocationManager gps() {
        // Goes through the activity's context, because that is the LocationManager the app
        // registers its listeners with.
        return shadowOf((LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE));
    }

    private void connectTo(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** JavaScript's call; the callback is answered only when the call fails. */
    private void js(String type, String data) {
        // Any answer on the callback fails the test, so a punch that fails cannot go unnoticed.
        module.onChangeTimePunch(type, data, args -> {
            throw new AssertionError("answered " + Arrays.toString(args));
        });
        // One second lets the tracking that was just started send its first events.
        pass(1);
    }

    /**
     * Lets the seconds pass: Android runs each started BeaconService intent, the radio hears both
     * beacons while Bluetooth is on, and the service's loop thread sends what is due.
     */
    private void pass(int seconds) {
        // Each second is two half-second steps of the main looper.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Delivers every queued service start. The first one creates the service, and when the
            // service has stopped itself it is destroyed and dropped, so the next start creates a
            // new one, as Android would.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (beaconService == null) beaconService = Robolectric.buildService(BeaconService.class, intent).create();
                beaconService.withIntent(intent).startCommand(0, 1);
                if (shadowOf(beaconService.get()).isStoppedBySelf()) {
                    beaconService.destroy();
                    beaconService = null;
                }
            }
            // Each registered scan callback hears both beacons every half second, but only while
            // the adapter is on, so turning Bluetooth off also silences the radio.
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                if (!adapter.isEnabled()) break;
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C3:00:00:00:01:01", 101, -62));
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C3:00:00:00:01:02", 102, -90));
            }
            // Location callbacks are handled on the thread with this name, so its looper is idled
            // here to deliver them within the same step.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("LocationTrackingServiceHandler")) shadowOf(looper).idle();
            }
            // Runs what the service and the location thread posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An iBeacon advertisement of beacon MiniBeacon_00&lt;minor&gt; (measured power -59 dBm at 1 m). */
    private ScanResult advertisement(String mac, int minor, int rssi) {
        String name = "MiniBeacon_00" + minor;
        // 9 fixed leading bytes, 16 for the two longs, 5 for the two shorts and the power byte,
        // and 2 before the name make 32 bytes, plus the name itself.
        ByteBuffer data = ByteBuffer.allocate(32 + name.length());
        data.put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        // The two longs spell out UUID in hex, the one both expected payloads carry.
        data.putLong(0xE2C56DB5DFFB48D2L).putLong(0xB060D0F5A71096E0L);
        data.putShort((short) 10).putShort((short) minor).put((byte) -59);
        data.put((byte) (name.length() + 1)).put((byte) 0x09).put(name.getBytes(StandardCharsets.US_ASCII));
        // parseFromBytes turns the raw bytes into the record, and the signal strength is passed in
        // separately.
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(data.array()), rssi, 0);
    }

    /**
     * Only the latitude changes between fixes. The time, elapsed realtime and accuracy are all
     * set, so the location is complete and current.
     */
    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(126.978);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps().simulateLocation(location);
        pass(1);
    }

    /**
     * The state-change broadcast is what lets the app's receivers react; setting the adapter alone
     * would not notify them.
     */
    private void switchBluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        pass(1);
    }

    /** The payload of the last event of that name, as JSON text. */
    private String last(String event) {
        // names and payloads are parallel lists, so the last index of the name also finds its
        // payload; a name never sent gives null.
        int i = events.names.lastIndexOf(event);
        return i < 0 ? null : String.valueOf(events.payloads.get(i));
    }

    private static String json(String singleQuoted) {
        // Lets expected payloads be written with single quotes, and escapes "/" as "\/" to match
        // the payload text.
        return singleQuoted.replace('\'', '"').replace("/", "\\/");
    }

    @Test
    public void gpsFixesGoToJavaScriptForPunchAndAdminAndGpsOffAsksToTurnItOn() {
        js("0", null);
        fix(37.5665);
        String at = "'data':{'latitude':37.5665,'longitude':126.978}";
        assertEquals(json("{'success':'1','error':'','type':'0'," + at + "}"), last(SEND_TIME_PUNCH_INFO_EVENT));
        assertEquals(json("{'type':'0','success':'1'," + at + "}"), last(SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT));

        // With GPS off the check-range event reports success 0 and zero coordinates.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        pass(1);
        assertEquals(json("{'type':'0','success':'0','data':{'latitude':0.0,'longitude':0.0}}"), last(SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT));
        // Asking again while GPS is off shows the dialog, and its positive button opens the
        // location settings.
        js("0", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(com.module.hanbiro.punchsupport.R.string.common_require_enable_gps), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        js("6", null);
        // The event count before the admin fix: the fix must add only one event, the admin one.
        int punches = events.names.size();
        fix(37.5667);
        assertEquals("an admin fix is no punch", punches + 1, events.names.size());
        assertEquals(json("{'success':'1','type':'6','data':{'latitude':37.5667,'longitude':126.978}}"), last(SEND_TIME_PUNCH_INFO_ADMIN_EVENT));
    }

    @Test
    public void theLocationSupportsRequestsForTheGpsAndMockLocationDialogsShowThem() {
        int[] messages = {com.module.hanbiro.punchsupport.R.string.common_require_enable_gps, com.module.hanbiro.punchsupport.R.string.str_gps_disable_mock_location};
        String[] actions = {GPSPunchSupport.ACTION_REQUIRE_ENABLE_GPS, GPSPunchSupport.ACTION_SHOW_MOCK_SETTING};
        for (int i = 0; i < 2; i++) {
            // Each local broadcast makes the activity show the dialog with its message.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(actions[i]));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog != null && dialog.isShowing());
            assertEquals(app.getString(messages[i]), shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void wifiPunchSendsTheCurrentNetworkAndAdminWifiTheScannedOnesWithTheirRegistration() {
        js("1", WIFI_SERVER);
        // The check-range event carries the connected network and its encrypted form.
        assertEquals(json("{'success':'1','type':'1','wifiMac':'" + OFFICE + "','wifiName':'Office','wifiEncrypt':'" + OFFICE_ENCRYPTED + "'}"),
                last(SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT));
        String registered = "'data':[{'wifiName':'Office','wifiMac':'" + OFFICE + "','wifiConnected':false}]";
        assertEquals(json("{'type':'1'," + registered + ",'canpunch':'1','error':'','success':'1'}"), last(SEND_TIME_PUNCH_INFO_EVENT));

        // Moving to Cafe and broadcasting the connectivity change makes the Wi-Fi punch report
        // that it cannot punch.
        connectTo("Cafe", CAFE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(1);
        assertEquals(json("{'type':'1'," + registered + ",'canpunch':'0','error':'CANNOT_PUNCH','success':'1'}"), last(SEND_TIME_PUNCH_INFO_EVENT));

        // The admin kind lists every scanned network, each with its encrypted form and whether the
        // server list holds it.
        js("5", WIFI_SERVER);
        assertEquals(json("{'type':'5','success':'1','data':[{'wifiEncrypt':'" + OFFICE_ENCRYPTED + "','wifiName':'Office','wifiMac':'" + OFFICE
                        + "','wifiConnected':false,'isRegister':true},{'wifiEncrypt':'" + WifiUtil.encryptWifiString(CAFE + "|Cafe")
                        + "','wifiName':'Cafe','wifiMac':'" + CAFE + "','wifiConnected':true,'isRegister':false}],'error':''}"),
                last(SEND_TIME_PUNCH_INFO_ADMIN_EVENT));
    }

    @Test
    public void beaconsInRangeGoToJavaScriptAndBluetoothOffAsksToTurnItOnAndIsReported() {
        js("2", BEACON_SERVER);
        // Six seconds give the beacon service time to start scanning and report.
        pass(6);
        // Only Front door, which is within its range of 5, can punch, while the check-range event
        // lists both beacons with their distances.
        assertEquals(json("{'success':'1','error':'','type':'2','data':[" + FRONT_DOOR + "]}"), last(SEND_TIME_PUNCH_INFO_EVENT));
        assertEquals(json("{'success':'1','type':'2','data':[" + FRONT_DOOR + ",{'defaultName':'MiniBeacon_00102','uuid':'" + UUID
                        + "','name':'Warehouse','major':'10','minor':'102','distance':'35.48134','range':'5.0'}]}"),
                last(SEND_TIME_PUNCH_INFO_FOR_CHECK_RANGE_EVENT));

        switchBluetooth(false);
        // Turning Bluetooth off sends a failed punch with an empty list.
        assertEquals(json("{'success':'0','error':'Bluetooth OFF','type':'2','data':[]}"), last(SEND_TIME_PUNCH_INFO_EVENT));
        js("2", BEACON_SERVER);
        // Asking for beacons while Bluetooth is off starts the system request to enable it.
        Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());

        switchBluetooth(true);
        js("7", null);
        pass(6);
        // The admin kind lists each beacon it hears, with its distance as a number, its address
        // and an empty name.
        assertEquals(json("{'success':'1','type':'7','data':[{'beacon_name_default':'MiniBeacon_00101','beacon_name':'','beacon_uuid':'" + UUID
                        + "','beacon_major':'10','beacon_range':1.4125375747680664,'beacon_mac_address':'C3:00:00:00:01:01','beacon_mac_minor':'101'},"
                        + "{'beacon_name_default':'MiniBeacon_00102','beacon_name':'','beacon_uuid':'" + UUID
                        + "','beacon_major':'10','beacon_range':35.48133850097656,'beacon_mac_address':'C3:00:00:00:01:02','beacon_mac_minor':'102'}]}"),
                last(SEND_TIME_PUNCH_INFO_ADMIN_EVENT));
        switchBluetooth(false);
        // Turning Bluetooth off empties the admin list as well.
        assertEquals(json("{'success':'0','type':'7','data':[]}"), last(SEND_TIME_PUNCH_INFO_ADMIN_EVENT));
    }

    /** Whether the GPS is followed, the beacon service runs or Wi-Fi scans go on over 11 s. */
    private boolean tracking() {
        int scans = scans();
        pass(11);
        // Any one of these counts as tracking: a GPS listener, a running beacon service, or a new
        // scan broadcast during the 11 seconds.
        return !gps().getLocationUpdateListeners().isEmpty() || beaconService != null || scans() > scans;
    }

    private int scans() {
        // Counts the Wi-Fi scan-results broadcasts sent so far in the app.
        return (int) shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())).count();
    }

    @Test
    public void trackingStopsInOnStopAndStartsAgainInOnStartForTheSavedTypeAndLogoutStopsItAll() {
        // Each kind is started in turn, its last payload is remembered, the activity is stopped
        // and restarted, and the first payload after the restart must equal it, so the saved kind
        // is what resumes.
        for (String[] type : new String[][]{{"0", null}, {"6", null}, {"1", WIFI_SERVER}, {"5", WIFI_SERVER}, {"2", BEACON_SERVER}, {"7", null}}) {
            js(type[0], type[1]);
            pass(10);
            fix(37.5665);
            String before = String.valueOf(events.payloads.get(events.payloads.size() - 1));
            main.pause().stop();
            assertFalse(type[0] + " stops", tracking());
            // Events are cleared so that the check after the restart sees only the new ones.
            events.names.clear();
            events.payloads.clear();
            main.restart().resume();
            pass(10);
            fix(37.5665);
            assertFalse(type[0] + " starts again", events.payloads.isEmpty());
            assertEquals(type[0] + " starts again", before, String.valueOf(events.payloads.get(events.payloads.size() - 1)));
        }

        // Logout clears the saved punch kind, so nothing can resume, and stops all tracking.
        module.onLogoutApp();
        assertEquals("", Preferences.getTypePunch());
        assertFalse(tracking());
    }
}
