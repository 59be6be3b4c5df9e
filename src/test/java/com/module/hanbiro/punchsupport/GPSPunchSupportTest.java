/*
 * Robolectric tests drive GPSPunchSupport with simulated GPS fixes from the shadow
 * LocationManager. Each test checks what the support passes on through the local
 * ACTION_UPDATE_NEW_LOCATION broadcast and whether it shows the mock-location dialog. setUp
 * collects every broadcast location into a list, so the tests can count them after each fix. The
 * fix helper moves the clock and the position, delivers one fix and then drains the main looper,
 * so each assertion sees everything that fix caused.
 */
package com.module.hanbiro.punchsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.module.hanbiro.punchsupport.utils.PunchPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSPunchSupportTest {
    /**
     * Filled in arrival order by the receiver registered in setUp; JUnit makes a new test object
     * for each test, so every test starts with an empty list.
     */
    private final List<Location> broadcast = new ArrayList<>();
    private ShadowLocationManager gpsDevice;
    private GPSPunchSupport gps;
    /**
     * Raised by 0.0001 in each fix, so after fix() returns it holds the latitude of the fix just
     * sent; the tests compare received latitudes against it.
     */
    private double latitude = 37.5665;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The mock flag read and cleared in the tests goes through PunchPreferences, so it is
        // initialised with the application before any test runs.
        PunchPreferences.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gpsDevice = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With the network provider off, the GPS fixes fed by fix() are the only locations the
        // support receives.
        gpsDevice.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((Location) intent.getParcelableExtra(GPSPunchSupport.BUNDLE_EXT_LOCATION));
            }
        }, new IntentFilter(GPSPunchSupport.ACTION_UPDATE_NEW_LOCATION));
        // The support is built on a fully set-up activity rather than the bare application, and
        // the dialog assertions read what it shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gps = new GPSPunchSupport(activity);
    }

    /**
     * A fix from the GPS, a second after and some metres north of the previous one.
     */
    private void fix(float accuracy, boolean mock) {
        // Advancing the main looper clock first puts each fix one second of elapsed realtime after
        // the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 0.0001 degree of latitude is about 11 m (0.0001 × roughly 111 km), so every fix is a new
        // position a little further north.
        latitude += 0.0001;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(126.9780);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        gpsDevice.simulateLocation(location);
        // Runs the location callbacks and any broadcast or dialog work they queue on the main
        // looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFixReachesTheBroadcastAndAMockFixOpensTheMockDialog() {
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // isGPSEnabled follows the GPS provider's enabled state, checked both ways.
        assertFalse(gps.isGPSEnabled());
        gpsDevice.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(gps.isGPSEnabled());

        gps.startGetLocation();
        fix(12, false);
        // The first real fix is broadcast at once, with the latitude just sent.
        assertEquals(1, broadcast.size());
        assertEquals(latitude, broadcast.get(0).getLatitude(), 1e-9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A mock fix at 5 m, more accurate than the first, still yields no broadcast and opens the
        // dialog instead.
        fix(5, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_gps_disable_mock_location),
                shadowOf(dialog).getMessage().toString());
        // The mock is remembered in PunchPreferences; the last test shows that this flag keeps
        // later real fixes from being passed on.
        assertTrue(PunchPreferences.isPreviousMockLocation());
        assertEquals("a mock fix is not passed on", 1, broadcast.size());

        gps.stopGetLocation();
        // Stopping must unregister the listener from the location manager.
        assertTrue(gpsDevice.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void afterTheFirstFixTheMostAccurateOfThreeIsPassedAndOnlyWithin50Metres() {
        // After the first fix, fixes are taken in batches of three: 30, 20, 60 gives one broadcast
        // carrying the 20 m fix.
        gps.startGetLocation();
        fix(40, false);
        assertEquals("the first fix is passed at once", 1, broadcast.size());

        fix(30, false);
        fix(20, false);
        assertEquals(1, broadcast.size());
        // Latitude of the 20 m fix, saved before the next fix moves it, so the broadcast can be
        // matched to that fix rather than the latest.
        double best = latitude;
        fix(60, false);
        assertEquals(2, broadcast.size());
        assertEquals(20, broadcast.get(1).getAccuracy(), 0);
        assertEquals(best, broadcast.get(1).getLatitude(), 1e-9);

        // 80, 51 and 90 all lie outside 50 m (51 is the nearest), so this whole batch yields no
        // broadcast.
        fix(80, false);
        fix(51, false);
        fix(90, false);
        assertEquals("a batch with nothing within 50 m is dropped", 2, broadcast.size());
    }

    @Test
    public void afterAMockFixRealFixesShowTheDialogUntilTheFlagIsCleared() {
        gps.startGetLocation();
        fix(10, true);
        // Dismissing the first dialog means the isShowing check below proves that a dialog was
        // shown again for the real fix.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        fix(10, false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The real fix after a mock one is not broadcast either.
        assertTrue(broadcast.isEmpty());

        // Clearing the persisted flag is what lets real fixes through again.
        PunchPreferences.setPreviousMockLocation(false);
        fix(10, false);
        fix(10, false);
        fix(10, false);
        // Three fixes give one broadcast, not three: after the flag is cleared, the support goes
        // back to batches of three rather than passing a single fix at once.
        assertEquals("the next batch is passed once the flag is cleared", 1, broadcast.size());
    }
}
