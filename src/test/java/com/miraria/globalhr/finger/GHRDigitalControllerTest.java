/*
 * Tests GHRDigitalController on its own: the status codes of its IDigitalLoginManager, scan
 * results through a FingerCallback, stored items and the auto-lock clock. setUp resets the
 * singleton and starts with no fingerprint conditions met; deviceReady turns them all on for tests
 * that need a working sensor. login() saves LoginInformation, and the controller takes the domain
 * and user from it, so the saved login decides which item register, get and clear act on.
 * Auto-lock is checked by calling enterBackground, moving Robolectric's clock and asking
 * isShowFingerPrint, which also counts as the return.
 */
package com.miraria.globalhr.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;

import com.garteno.digital_authentication.ErrorObject;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.provider.DigitalItem;
import com.garteno.digital_authentication.provider.DigitalProvider;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GHRDigitalControllerTest {
    private static final String DOMAIN = "https://hr.example.com";

    private Application app;
    private ShadowFingerprintManager sensor;

    /** Records what the handler hands its callback. */
    private static final class Scan implements IDigitalLoginManager.FingerCallback {
        /**
         * Counts calls so a test can tell one answer from none or several.
         */
        int calls;
        boolean success;
        ErrorObject error;
        ResultObject result;

        @Override
        public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
            calls++;
            success = isSuccess;
            this.error = error;
            this.result = result;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Preferences.init(app);
        // Clears the singleton so each test gets a controller built from its own preferences.
        ReflectionHelpers.setStaticField(GHRDigitalController.class, "instance", null);
        DeviceKeyStore.install();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /**
     * Meets every condition the status test checks, ending with a secure keyguard so the state is
     * available.
     */
    private void deviceReady() {
        sensor.setIsHardwareDetected(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    private GHRDigitalController controller() {
        return GHRDigitalController.getInstance(app);
    }

    private void login(String domain, String userName, String password) {
        // The controller reads the domain and user from this saved login, so calling it again
        // switches the current user.
        LoginInformation login = LoginInformation.loginInformation().setAccessUrl(domain).setUserName(userName);
        login.setPassword(password);
        login.saveToDisk();
    }

    /** Starts a scan the way the app does: the last one is cleared first. */
    private Scan scan() {
        Scan scan = new Scan();
        // With false this cancels any pending scan, as the cancel test below checks; with true it
        // also removes the current user's item.
        controller().clearFingerPrint(false);
        controller().getFingerLoginManager().loginWithCallBack(scan);
        return scan;
    }

    private static FingerprintManager.AuthenticationCallback pendingScan() {
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    private int status() {
        Scan scan = new Scan();
        controller().getFingerLoginManager().checkStatusWithCallBack(scan);
        // The status check answers once before it returns, with its state as the error code even
        // when available.
        assertEquals(1, scan.calls);
        // success is true for the available state and false for every other code.
        assertEquals(scan.error.getErrorCode() == ErrorObject.FINGER_STATE_AVAILABLE, scan.success);
        return scan.error.getErrorCode();
    }

    @Test
    public void statusCheckGivesEachStateOfTheDeviceAsItsCode() {
        IDigitalLoginManager manager = controller().getFingerLoginManager();
        // Each step makes one more condition true; the code shows the first that still fails:
        // support, permission, enrolment, screen lock, then available.
        assertEquals(ErrorObject.FINGER_STATE_NOT_SUPPORT, status());
        assertFalse(manager.isSupportFingerPrint());

        sensor.setIsHardwareDetected(true);
        assertEquals(ErrorObject.FINGER_STATE_PERMISSION_REQUIRED, status());
        // Support depends on hardware alone, while the status also needs permission, a finger and
        // a screen lock.
        assertTrue("hardware alone is support", manager.isSupportFingerPrint());

        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        assertEquals(ErrorObject.FINGER_STATE_REGISTER_REQUIRED, status());

        sensor.setDefaultFingerprints(1);
        assertEquals(ErrorObject.FINGER_STATE_LOCK_SCREEN, status());

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertEquals(ErrorObject.FINGER_STATE_AVAILABLE, status());
    }

    @Test
    public void aScanReachesTheCallbackWithTheResultTheHandlerBuilds() {
        deviceReady();
        Scan scan = scan();

        sensor.authenticationFails();
        assertFalse(scan.success);
        // A failed match is reported with code 100 and the help flag, and is not cancelled, so the
        // scan goes on.
        assertEquals(100, scan.error.getErrorCode());
        assertEquals("Fingerprint not recognized. Try again.", scan.error.getErrorString());
        assertTrue(scan.error.isShowHelpCode());
        assertFalse("the scan goes on", scan.error.isCanceled());

        sensor.authenticationSucceeds();
        assertTrue(scan.success);
        assertNull(scan.error);
        // A good scan clears the error and hands over the shared ResultObject.fingerPrint.
        assertSame(ResultObject.fingerPrint, scan.result);

        scan = scan();
        // Kept so the device's cancel error can be delivered after the shadow has dropped the
        // request.
        FingerprintManager.AuthenticationCallback device = pendingScan();
        controller().clearFingerPrint(false);
        assertNull("the cancel reached the sensor", pendingScan());
        // Robolectric's sensor drops a cancelled request; a phone's answers it with this error.
        device.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.");
        assertFalse(scan.success);
        assertEquals(FingerprintManager.FINGERPRINT_ERROR_CANCELED, scan.error.getErrorCode());
        // A cancel is reported as cancelled, with no help text to show.
        assertTrue(scan.error.isCanceled());
        assertFalse(scan.error.isShowHelpCode());
    }

    @Test
    public void registerKeepsTheUsersItemUntilItIsCleared() {
        login(DOMAIN, "an.nguyen", "first-password");
        GHRDigitalController controller = controller();
        controller.registerFingerPrint();

        DigitalItem item = controller.getFingerPrintItem();
        assertEquals(DOMAIN, item.getDomain());
        assertEquals("an.nguyen", item.getUserId());
        // The login password is stored as the item's token key.
        assertEquals("first-password", item.getTokenKey());
        assertEquals("first-password", controller.getFingerPrintItem(DOMAIN, "an.nguyen").getTokenKey());

        login(DOMAIN, "an.nguyen", "second-password");
        controller.registerFingerPrint();
        try (Cursor rows = app.getContentResolver().query(DigitalProvider.CONTENT_DIGITAL_URI(app), null, null, null, null)) {
            // Registering again for the same domain and user updates the one row in the provider
            // instead of adding a second.
            assertEquals("the same row is updated", 1, rows.getCount());
        }
        assertEquals("second-password", controller.getFingerPrintItem().getTokenKey());

        // Replaces the token of the current user's item.
        controller.updateTokenAfterChanged("third-password");
        assertEquals("third-password", controller.getFingerPrintItem().getTokenKey());

        controller.clearFingerPrint(true);
        assertNull(controller.getFingerPrintItem());
    }

    @Test
    public void theAppLocksOnceTheAutoLockMinutesHavePassedInTheBackground() {
        login(DOMAIN, "an.nguyen", "password");
        controller().registerFingerPrint();
        controller().saveAutoLockAppTime(2);
        // A new controller reads the auto-lock time back from storage.
        ReflectionHelpers.setStaticField(GHRDigitalController.class, "instance", null);
        GHRDigitalController controller = controller();
        assertEquals("the time is kept", 2, controller.getAutoLockAppTime());

        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
        // 119 s is under two minutes; this check also counts as the return, ending that stretch.
        assertFalse(controller.isShowFingerPrint());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Only one second passed since that return, so even though 120 s have passed since leaving
        // there is no lock.
        assertFalse("the return ended that stretch", controller.isShowFingerPrint());
        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
        // A full 120 s in a fresh stretch locks.
        assertTrue("two minutes in the background", controller.isShowFingerPrint());

        // A login resets the state, so the lock is no longer due.
        controller.loginSuccess();
        assertFalse(controller.isShowFingerPrint());

        // With background scheduling off, enterBackground does not start the clock, so ten minutes
        // away do not lock.
        controller.allowScheduleBackground(false);
        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertFalse("the picker took the app away", controller.isShowFingerPrint());
    }

    @Test
    public void noScanStartsWhileTheFingerprintIsNotAvailable() {
        deviceReady();
        sensor.setHasEnrolledFingerprints(false);
        Scan scan = scan();
        // The callback answers at once with register required, marked as a custom code.
        assertEquals(1, scan.calls);
        assertFalse(scan.success);
        assertEquals(ErrorObject.FINGER_STATE_REGISTER_REQUIRED, scan.error.getErrorCode());
        assertTrue(scan.error.isCustomErrorCode());
        // No authenticate request reaches the sensor when the state is not available.
        assertNull("the sensor was not asked", pendingScan());
    }

    @Test
    public void aLockoutEndsTheScanAsCanceledWhileHelpKeepsItGoing() {
        deviceReady();
        Scan scan = scan();
        pendingScan().onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "Partial fingerprint detected.");
        // Help passes the acquired code on, asks for the help text to show and keeps the scan
        // going.
        assertEquals(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, scan.error.getErrorCode());
        assertTrue(scan.error.isShowHelpCode());
        assertFalse(scan.error.isCanceled());

        pendingScan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts.");
        // A lockout ends the scan as cancelled but still shows its message.
        assertTrue(scan.error.isCanceled());
        assertTrue(scan.error.isShowHelpCode());

        scan = scan();
        // A permanent lockout also ends the scan as cancelled.
        pendingScan().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT, "Too many attempts.");
        assertTrue(scan.error.isCanceled());
    }

    @Test
    public void eachDomainAndUserKeepsTheirOwnItem() {
        login(DOMAIN, "an.nguyen", "an-password");
        controller().registerFingerPrint();

        login("https://other.example.com", "an.nguyen", "other-password");
        // Items are keyed by domain and user, so the same user on another domain finds nothing.
        assertNull("same user on another domain", controller().getFingerPrintItem());
        login(DOMAIN, "binh.tran", "binh-password");
        assertNull(controller().getFingerPrintItem());
        // Changing the token with no item stored creates no item.
        controller().updateTokenAfterChanged("changed");
        assertNull("a new token makes no item", controller().getFingerPrintItem());

        controller().registerFingerPrint();
        assertEquals("binh-password", controller().getFingerPrintItem().getTokenKey());
        controller().clearFingerPrint(true);
        assertNull(controller().getFingerPrintItem());
        // Clearing removes only the current user's item; another user's stays with its own token.
        DigitalItem kept = controller().getFingerPrintItem(DOMAIN, "an.nguyen");
        assertNotNull("the other user's item stays", kept);
        assertEquals("an-password", kept.getTokenKey());
    }

    @Test
    public void onlyATimedDepartureWithAnItemLocksTheApp() {
        login(DOMAIN, "an.nguyen", "password");
        GHRDigitalController controller = controller();
        controller.saveAutoLockAppTime(1);
        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Without a stored item the app never locks, however long it was away.
        assertFalse("no item, no lock", controller.isShowFingerPrint());

        controller.registerFingerPrint();
        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // Thirty seconds is under the one-minute period, and the check ends that stretch.
        assertFalse("back before the minute", controller.isShowFingerPrint());
        controller.allowScheduleBackground(false);
        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Scheduling is off, so this departure is not counted and five minutes do not lock.
        assertFalse("the earlier departure no longer counts", controller.isShowFingerPrint());

        controller.allowScheduleBackground(true);
        controller.enterBackground();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // With scheduling back on, a minute away locks.
        assertTrue(controller.isShowFingerPrint());
    }
}
