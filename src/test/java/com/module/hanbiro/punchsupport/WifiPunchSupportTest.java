/*
 * Robolectric tests for WifiPunchSupport against the shadow WifiManager. setUp connects the device
 * to the office network and registers a WifiScanReceiver that keeps the last ListWifiModel it
 * builds from Wi-Fi broadcasts. The server list is JSON whose names are encrypted "mac|name"
 * strings, made with WifiUtil.encryptWifiString. The tests check several things: how the connected
 * network is matched against that list to allow punching, what a scan lists, that bad entries are
 * skipped, and that hidden networks and disconnect broadcasts give no entries.
 */
package com.module.hanbiro.punchsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.module.hanbiro.punchsupport.model.ListWifiModel;
import com.module.hanbiro.punchsupport.utils.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiPunchSupportTest {
    /**
     * The connected network's BSSID must equal the MAC in a server entry for it to count as
     * registered.
     */
    private static final String OFFICE_MAC = "a4:2b:b0:01:02:03";
    private static final String CAFE_MAC = "c8:3a:35:0a:0b:0c";

    private Application app;
    private ShadowWifiManager wifiDevice;
    /**
     * Stays null until the receiver builds a list; the last test uses this to show that a
     * broadcast produced nothing.
     */
    private ListWifiModel scanned;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiDevice = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // Every test starts connected to Office with the supplicant COMPLETED.
        connectTo("Office", OFFICE_MAC, SupplicantState.COMPLETED);
        // Registered with WifiPunchSupport's own filter, so the receiver gets the same actions the
        // module listens for.
        app.registerReceiver(new WifiPunchSupport.WifiScanReceiver() {
            @Override
            protected void onReceivedWifiList(ListWifiModel listWifiModel) {
                scanned = listWifiModel;
            }
        }, WifiPunchSupport.getWifiScanIntentFilter());
    }

    private void connectTo(String ssid, String bssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(state);
        wifiDevice.setConnectionInfo(info);
    }

    /**
     * Builds the JSON array the server would send, each argument as the "name" of one object:
     * server("a", "b") gives [{"name":"a"},{"name":"b"}]. The builder holds only "[" until the
     * first entry, so the length check puts a comma before every entry but the first.
     */
    private static String server(String... macAndNames) {
        StringBuilder json = new StringBuilder("[");
        for (String macAndName : macAndNames) {
            json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(macAndName).append("\"}");
        }
        return json.append("]").toString();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts to receivers registered at runtime are delivered on the main looper, so
        // idling runs onReceive before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theConnectedNetworkIsRegisteredAndTheScanListsTheNetworksSeen() {
        WifiPunchSupport wifi = new WifiPunchSupport(app);
        // Warehouse comes first on the server and Office second, so the ordering assertion below
        // is meaningful.
        wifi.setListWifiServer(server(WifiUtil.encryptWifiString("11:22:33:44:55:66|Warehouse"),
                WifiUtil.encryptWifiString(OFFICE_MAC + "|Office")));

        ListWifiModel registered = wifi.getListWifiModel();
        assertEquals(2, registered.getSize());
        // The connected network is moved to the front even though the server lists it second.
        assertEquals("the connected network comes first", "Office", registered.get(0).getWifiName());
        assertEquals("Warehouse", registered.get(1).getWifiName());
        assertTrue(wifi.checkCanPunch(registered));
        // Registration is checked with the encrypted "mac|ssid" of the current connection, in the
        // same order as the server entries.
        assertTrue(wifi.checkWifiRegistered(WifiUtil.encryptWifiString(
                WifiUtil.getCurrentMac(app) + "|" + WifiUtil.getCurrentSsid(app))));
        assertFalse(wifi.checkWifiRegistered(WifiUtil.encryptWifiString(CAFE_MAC + "|Cafe")));

        // Arguments are SSID, BSSID, capabilities, level in dBm and frequency in MHz; 2412 is a
        // 2.4 GHz channel and 5180 a 5 GHz one.
        wifiDevice.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", OFFICE_MAC, "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", CAFE_MAC, "[ESS]", -70, 5180)));
        broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        assertEquals(2, scanned.getSize());
        assertEquals("Office", scanned.get(0).getWifiName());
        assertEquals(OFFICE_MAC, scanned.get(0).getWifiMac());
        // The scan entry whose MAC is that of the current connection is marked connected; the
        // other is not.
        assertTrue(scanned.get(0).isConnected());
        assertEquals("Cafe", scanned.get(1).getWifiName());
        assertFalse(scanned.get(1).isConnected());

        connectTo("Cafe", CAFE_MAC, SupplicantState.COMPLETED);
        // After moving to the unregistered Cafe, a freshly fetched list no longer allows punching.
        assertFalse("the Cafe is not registered", wifi.checkCanPunch(wifi.getListWifiModel()));
    }

    @Test
    public void serverEntriesThatDoNotDecryptToMacAndNameAreSkipped() {
        WifiPunchSupport wifi = new WifiPunchSupport(app);
        // "not-encrypted" decrypts to an empty string, as WifiUtilTest shows, and "no separator"
        // has no '|', so only the Cafe entry survives.
        wifi.setListWifiServer(server("not-encrypted", WifiUtil.encryptWifiString("no separator"),
                WifiUtil.encryptWifiString(CAFE_MAC + "|Cafe")));

        ListWifiModel registered = wifi.getListWifiModel();
        assertEquals(1, registered.getSize());
        assertEquals(CAFE_MAC, registered.get(0).getWifiMac());
        // Cafe is registered but the device is connected to Office, so punching is refused.
        assertFalse(wifi.checkCanPunch(registered));

        // A null server list yields an empty model rather than failing.
        wifi.setListWifiServer(null);
        assertEquals(0, wifi.getListWifiModel().getSize());
        assertFalse(wifi.checkWifiRegistered(WifiUtil.encryptWifiString(CAFE_MAC + "|Cafe")));
    }

    @Test
    public void theScanLeavesOutHiddenNetworksAndIgnoresADisconnect() {
        // The first result has an empty SSID and is expected to be left out of the scan list.
        wifiDevice.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("", "de:ad:be:ef:00:01", "[ESS]", -60, 2437),
                ShadowScanResult.newInstance("Cafe", CAFE_MAC, "[ESS]", -70, 5180)));
        connectTo("Cafe", CAFE_MAC, SupplicantState.DISCONNECTED);
        // A supplicant change to DISCONNECTED must not produce a list, so scanned is still null.
        broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        assertNull(scanned);

        // A Wi-Fi state change does build the list, from the scan results set above.
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertEquals(1, scanned.getSize());
        assertEquals("Cafe", scanned.get(0).getWifiName());
    }
}
