/*
 * Robolectric tests of the app's start-up path: the launcher chain from SplashActivity to
 * MainActivity, the permission screen and its settings dialog, the error when Play services are
 * missing, and day/night changes sent to JavaScript. HostDevice prepares the device state before
 * each activity is built. nextStartedActivity idles the main looper and polls for whatever the
 * activity in front starts next, so every hop in the chain is asserted on the intent the app
 * itself produced.
 */
package com.miraria.globalhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.miraria.globalhr.android_permission.AndroidMPermission;
import com.miraria.globalhr.android_permission.PermissionSplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The app shell. start() is also the README's start command: it prints each activity that comes
 * to the front and the modules registered for JavaScript, and saves the screen in front as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        // ready installs the Play services package and grants the three required permissions, so
        // the splash screen has no reason to stop.
        Application app = HostDevice.ready();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Four notification channels show that the application's own set-up ran before the test.
        assertEquals(4, notifications.getNotificationChannels().size());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Activity front = null;
        // Builds each started activity from the exact intent it was started with, until none
        // starts within the polling window, so front ends up as the last screen of the chain.
        while (intent != null) {
            front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("In front: " + front.getClass().getName());
            intent = nextStartedActivity(app);
        }
        // The chain has to end at MainActivity, which holds the React root view as the first child
        // of its content.
        assertTrue(front instanceof MainActivity);
        View content = front.<View>findViewById(android.R.id.content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ReactRootView);
        java.util.List<String> modules = HostDevice.reactContext().getNativeModuleNames();
        System.out.println("JavaScript modules: " + modules);
        assertTrue(modules.containsAll(Arrays.asList("GlobalHRReactModule", "GlobalHRImagePickerManager")));

        // The splash dialog stays in front until JavaScript, which does not run here, hides it.
        Dialog splash = ShadowDialog.getLatestDialog();
        // While the splash dialog shows, its own window covers the activity, so that window is
        // what gets drawn.
        View screen = splash != null && splash.isShowing() ? splash.getWindow().getDecorView()
                : front.getWindow().getDecorView();
        // With native graphics mode the draw call paints real pixels into this ARGB_8888 bitmap,
        // which is the view's own size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory the tests run from.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front saved as target/start.png");
    }

    @Test
    public void withoutPermissionsThePermissionScreenAsksAndAGrantRestartsTheApp() {
        // Play services are installed but no permission is granted.
        Application app = HostDevice.withPlayServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity finishes at once and hands over to the permission screen.
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionSplashScreenActivity.class.getName(), next.getComponent().getClassName());

        PermissionSplashScreenActivity screen = Robolectric.buildActivity(PermissionSplashScreenActivity.class, next).setup().get();
        assertEquals(12, shadowOf(screen).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;

        // The answer array assumes three requested permissions, and only the first of them is
        // denied.
        screen.onRequestPermissionsResult(12, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue leaves only what the dialog's button starts for the next check.
        shadowOf(app).clearNextStartedActivities();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so this reports every
        // permission as granted.
        int[] granted = new int[asked.length];
        screen.onRequestPermissionsResult(12, asked, granted);
        // A full grant starts MainActivity again and finishes the permission screen.
        Intent restart = nextStartedActivity(app);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The permission screen after the user denied its prompt, with the dialog offering the settings. */
    private static ActivityController<PermissionSplashScreenActivity> deniedPermissionScreen() {
        // Built without an intent, and the answers mark only the first permission as denied.
        ActivityController<PermissionSplashScreenActivity> screen = Robolectric.buildActivity(PermissionSplashScreenActivity.class).setup();
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        screen.get().onRequestPermissionsResult(12, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops what was started so far, so callers see only what the dialog's buttons start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return screen;
    }

    @Test
    public void aGrantInTheSettingsRestartsTheAppOnReturnAndCancellingTheDialogLeavesIt() {
        Application app = HostDevice.withPlayServices();
        ActivityController<PermissionSplashScreenActivity> screen = deniedPermissionScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Stopping and restarting the screen stands in for the trip to the settings page, and the
        // grant made there is picked up when the screen resumes.
        screen.pause().stop();
        shadowOf(app).grantPermissions(AndroidMPermission.getListPermissionRequired());
        screen.restart().resume();
        assertEquals(MainActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
        assertTrue(screen.get().isFinishing());

        // Permissions stay granted in the shadow application within a test, so they are taken back
        // before the second screen is built.
        shadowOf(app).denyPermissions(AndroidMPermission.getListPermissionRequired());
        screen = deniedPermissionScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button starts MainActivity with the exit action and finishes the permission
        // screen.
        assertEquals(MainActivity.ACTION_HOME_EXIT, nextStartedActivity(app).getAction());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void withoutPlayServicesTheSplashShowsTheErrorAndGoesNoFurther() throws Exception {
        // HostDevice is skipped here, so the Play services package is missing while the
        // permissions are granted.
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(HostDevice.REQUIRED_PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With the error dialog showing, the splash screen starts nothing else.
        assertNull(nextStartedActivity(app));

        // Dismissing the error dialog is what finishes the splash screen.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDarkModeChangeIsSentToJavaScript() {
        HostDevice.ready();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Copies the current configuration, so only the night bits of uiMode differ between the
        // two changes.
        Configuration dark = new Configuration(main.get().getResources().getConfiguration());
        dark.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        main.configurationChange(dark);
        Configuration light = new Configuration(dark);
        light.uiMode = Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL;
        main.configurationChange(light);

        // events() records each event name and payload in parallel lists, so two changes give two
        // entries: dark, then light.
        assertEquals(Arrays.asList(MainActivity.SEND_MODE_CHANGED_EVENT, MainActivity.SEND_MODE_CHANGED_EVENT), HostDevice.events().names);
        assertEquals(Arrays.asList("dark", "light"), HostDevice.events().payloads);
    }

    /** Waits up to five seconds for the activity in front to start another one. */
    private static Intent nextStartedActivity(Application app) {
        // 50 rounds with a 100 ms sleep each. It returns null when nothing starts, which lets
        // callers assert that no activity followed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so each later sleep throws at once and the
                // remaining rounds only idle and check.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }
}
