/*
 * Drives fingerprint login the way JavaScript does, through GlobalHRReactModule calls, with
 * Robolectric's fingerprint, keyguard and package shadows standing in for the device. setUp makes
 * every fingerprint condition true, resumes MainActivity and saves a login, so each test starts
 * from a signed-in user whose password the biometric item stores. Each callback adds its value
 * argument to answers, and tests compare that list in call order. The lock-screen tests send the
 * app to the background, resume MainActivity to get the FingerAuthenticateActivity intent it
 * starts, then build that activity and feed the pending scan callback results or errors.
 */
package com.miraria.globalhr.finger;

import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_CANCELED;
import static android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_LOCKOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.garteno.digital_authentication.R;
import com.miraria.globalhr.HostDevice;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.modules.GlobalHRReactModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fingerprint login as JavaScript calls it through GlobalHRReactModule, and the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginTest {
    /**
     * The access URL every login here saves; with the user name it is the key of the stored
     * biometric item.
     */
    private static final String DOMAIN = "https://hr.example.com";

    private Application app;
    private ShadowFingerprintManager sensor;
    private ActivityController<MainActivity> main;
    private GlobalHRReactModule module;
    /**
     * Filled in call order by the callback below; biometricInfo() takes its own answer back out so
     * lists like "1", "1", "0", "0" hold only the calls under test.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * args[0] is the error slot, as the Answer class in BridgeCallsTest records it; only the value
     * in args[1] is kept.
     */
    private final Callback callback = args -> answers.add(args[1]);

    @Before
    public void setUp() {
        app = HostDevice.ready();
        // Clears the static singleton so getInstance builds a controller for this test instead of
        // returning one an earlier test left behind.
        ReflectionHelpers.setStaticField(GHRDigitalController.class, "instance", null);
        DeviceKeyStore.install();
        // These steps pass each check the status test in GHRDigitalControllerTest walks through:
        // feature and hardware, permission, an enrolled finger, then a secure keyguard.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        // setup() takes MainActivity through create, start and resume, so it is running before the
        // module is fetched and called.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        module = HostDevice.module(GlobalHRReactModule.class);
        // Saves a successful login; its password is what a registered biometric item later
        // returns, as registerTurnsFingerprintOnAndOffWithAScan checks.
        module.onLoginFinished(true, DOMAIN, "an.nguyen", "an-password", "17", "an.nguyen@example.com");
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so work a click posts is done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The fingerprint prompt and the login-page offer are both dialogs, so this returns
        // whichever was shown last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // Clicks the button on the newest dialog, then idles so its posted work completes.
        dialog().getButton(button).performClick();
        idle();
    }

    private static FingerprintManager.AuthenticationCallback pendingScan() {
        // Robolectric keeps the callback of the pending authenticate call in this static field;
        // holding it lets a test deliver errors and help the shadow has no method for. It is null
        // once the request is cancelled.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    private String biometricInfo() {
        // The answer is taken right away, so getBiometricInfo must answer before it returns;
        // removing it keeps answers free of these reads.
        module.getBiometricInfo(callback);
        return answers.remove(answers.size() - 1).toString();
    }

    /** Registers, leaves the app as the ON_STOP observer tells it and comes back to the lock screen. */
    private FingerAuthenticateActivity lockScreen() {
        // An auto-lock period of 0 means no time has to pass, so calling enterBackground and then
        // resuming is enough to start the lock screen.
        module.onSaveBiometricInfo(true, 0);
        GHRDigitalController.getInstance(app).enterBackground();
        main.pause().resume();
        // Resuming MainActivity is what starts the lock screen, so that intent is the next started
        // activity.
        Intent lock = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FingerAuthenticateActivity.class, lock).setup().get();
    }

    @Test
    public void biometricTypeIsThreeWithFingerprintHardware() {
        module.getBiometricType(callback);
        sensor.setIsHardwareDetected(false);
        module.getBiometricType(callback);
        // "3" while hardware is detected and "0" once it is not, both given as strings.
        assertEquals(Arrays.asList("3", "0"), answers);
    }

    @Test
    public void registerTurnsFingerprintOnAndOffWithAScan() {
        module.onBeginRegisterBiometric(true, callback);
        assertTrue(dialog().isShowing());
        sensor.authenticationSucceeds();
        assertFalse(dialog().isShowing());
        // A good scan during a register request stores the item, whose JSON carries the login's
        // password.
        assertTrue(biometricInfo().contains("\"password\":\"an-password\""));

        module.onBeginRegisterBiometric(false, callback);
        sensor.authenticationSucceeds();
        // Registering with false and scanning removes the item, so the info is an empty object.
        assertEquals("{}", biometricInfo());

        module.onBeginRegisterBiometric(true, callback);
        // Cancelling the prompt answers "0" and closes it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());

        sensor.setHasEnrolledFingerprints(false);
        module.onBeginRegisterBiometric(true, callback);
        assertEquals("No fingerprint is enrolled. Add one in the device settings first.", ShadowToast.getTextOfLatestToast());
        // Answers trace as: enable 1, disable 1, cancelled 0, and no enrolled finger 0, which
        // shows a toast instead of a prompt.
        assertEquals(Arrays.asList("1", "1", "0", "0"), answers);
    }

    @Test
    public void loginWithBiometricAnswersOneForAGoodScanAndZeroForCancel() {
        // A good scan answers "1"; the second request is cancelled with the negative button and
        // answers "0".
        module.onLoginWithBiometric(callback);
        sensor.authenticationSucceeds();
        module.onLoginWithBiometric(callback);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("1", "0"), answers);
    }

    @Test
    public void biometricInfoIsKeptAndReturned() {
        // Period 5 is kept and comes back as 5.0 in the JSON.
        module.onSaveBiometricInfo(true, 5);
        module.getBiometricInfo(callback);
        module.getBiometricInfoWithDomain(DOMAIN, "an.nguyen", callback);
        // Another user on the same domain has no item, so that call answers {}.
        module.getBiometricInfoWithDomain(DOMAIN, "binh.tran", callback);
        module.onSaveBiometricInfo(false, 5);
        module.getBiometricInfo(callback);
        // JSON text escapes each slash of the domain as \/.
        String kept = "{\"password\":\"an-password\",\"isUseBiometric\":true,\"periodTime\":5.0,"
                + "\"userID\":\"an.nguyen\",\"domain\":\"https:\\/\\/hr.example.com\"}";
        // The order is: info, info for this user, info for another user, info after turning it
        // off.
        assertEquals("[" + kept + ", " + kept + ", {}, {}]", answers.toString());
    }

    /** The app goes to the background, as ProcessLifecycleOwner tells it, and comes back after the given time. */
    private void leaveAndComeBack(Duration away) {
        // The first activity is destroyed before the process lifecycle starts, so the new one is
        // the last activity whose stop counts.
        main.pause().stop().destroy();
        HostDevice.startProcessLifecycle();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        // ProcessLifecycleOwner tells the app it has stopped 700 ms after its last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Moves the clock forward while the app is in the background; restart and resume then
        // count as the return.
        ShadowSystemClock.advanceBy(away);
        main.restart().resume();
    }

    @Test
    public void afterTheAutoLockTimeInTheBackgroundTheLockScreenShowsAndAScanUnlocks() {
        module.onSaveBiometricInfo(true, 1);
        // Away exactly as long as the one-minute period, which is enough to lock; the controller
        // test finds 120 s locks at two minutes while 119 s does not.
        leaveAndComeBack(Duration.ofMinutes(1));

        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerAuthenticateActivity.class.getName(), lock.getComponent().getClassName());
        FingerAuthenticateActivity screen = Robolectric.buildActivity(FingerAuthenticateActivity.class, lock).setup().get();
        assertTrue(dialog().isShowing());
        sensor.authenticationSucceeds();
        // A good scan finishes the lock screen, and the next resume of MainActivity starts
        // nothing.
        assertTrue(screen.isFinishing());
        main.pause().resume();
        assertNull("unlocked", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aReturnBeforeTheAutoLockTimeDoesNotLockLaterWhileTheAppIsInUse() {
        module.onSaveBiometricInfo(true, 5);
        // Two minutes away is under the five-minute period, so the return starts no lock screen.
        leaveAndComeBack(Duration.ofMinutes(2));
        assertNull("back in time", shadowOf(app).getNextStartedActivity());
        // Six minutes after leaving in all, but the return already ended that stretch, so a resume
        // while in use does not lock.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        // Another screen opens over the main one and the main one resumes after it.
        main.pause().resume();
        assertNull("in use, no lock", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theScreenLockUnlocksAndTheScanItCancelsOffersNoLoginPage() {
        FingerAuthenticateActivity screen = lockScreen();
        AlertDialog finger = dialog();
        FingerprintManager.AuthenticationCallback scan = pendingScan();
        // This button switches the lock screen from the fingerprint to the device's screen lock,
        // cancelling the pending scan.
        finger.findViewById(R.id.bt_use).performClick();
        // A phone answers the cancelled scan with this error.
        scan.onAuthenticationError(FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.");
        assertFalse(finger.isShowing());
        // The cancelled scan's error must not open the login-page offer, so the fingerprint dialog
        // is still the newest one.
        assertSame("no login page", finger, dialog());

        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // RESULT_OK from the screen-lock check unlocks and finishes the lock screen.
        shadowOf(screen).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        main.pause().resume();
        assertNull("unlocked", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelOnTheLockScreenLeavesTheApp() {
        lockScreen();
        press(AlertDialog.BUTTON_NEGATIVE);
        // Cancel sends MainActivity an intent; delivering it with newIntent makes MainActivity
        // finish.
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aLockoutOffersTheLoginPageThatJavaScriptOpens() {
        lockScreen();
        AlertDialog finger = dialog();
        pendingScan().onAuthenticationError(FINGERPRINT_ERROR_LOCKOUT, "Too many attempts. Try again later.");
        assertFalse(finger.isShowing());
        // The lockout closes the fingerprint dialog and shows a new one offering the login page.
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer sends JavaScript a biometric result event whose success is "0".
        assertEquals(MainActivity.SEND_RESULT_OF_BIOMETRIC, HostDevice.events().names.get(HostDevice.events().names.size() - 1));
        assertEquals("{\"success\":\"0\"}", HostDevice.events().payloads.get(HostDevice.events().payloads.size() - 1).toString());

        // JavaScript answers by hiding the lock screen, which logs out and restarts MainActivity,
        // so no lock follows.
        module.hideLockScreenPage();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        main.newIntent(login).pause().resume();
        assertNull("logged out, no lock", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachLoginKeepsTheFingerprintInStep() {
        module.onSaveBiometricInfo(true, 5);
        // With the fingerprint on, a new login replaces the stored password.
        module.onLoginFinished(true, DOMAIN, "an.nguyen", "new-password", "17", "an.nguyen@example.com");
        assertTrue(biometricInfo().contains("\"password\":\"new-password\""));

        sensor.setHasEnrolledFingerprints(false);
        // A login while no finger is enrolled drops the item, so there is nothing to unlock with.
        module.onLoginFinished(true, DOMAIN, "an.nguyen", "new-password", "17", "an.nguyen@example.com");
        assertEquals("no finger to unlock with", "{}", biometricInfo());
    }

    @Test
    public void aScanThatFailsKeepsTheDialogAndALockoutAnswersZero() {
        module.onBeginRegisterBiometric(true, callback);
        AlertDialog finger = dialog();
        // A failed match shows a toast but keeps the prompt open and gives no answer.
        sensor.authenticationFails();
        assertEquals("Fingerprint not recognized. Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(finger.isShowing());
        assertTrue(answers.isEmpty());

        pendingScan().onAuthenticationError(FINGERPRINT_ERROR_LOCKOUT, "Too many attempts. Try again later.");
        assertFalse(finger.isShowing());
        // The register scan never succeeded, so no item was stored; the lockout ends the request
        // with "0".
        assertEquals("{}", biometricInfo());
        assertEquals(Arrays.asList("0"), answers);
    }
}
