/*
 * Exercises GlobalHRReactModule's bridge calls other than fingerprint as JavaScript makes them,
 * against a MainActivity built by start(). Answer keeps the last (error, value) pair a callback
 * receives, and HostDevice.events() records the events sent to JavaScript. tapOnPush posts a
 * server push through GHRMessageNotification and returns the intent its tap would send, so a test
 * can start MainActivity with it or deliver it to a running one. Other tests check device info,
 * language restarts and what logout resets, opening and sharing files through the provider,
 * permission and settings calls, text encryption round trips, and how a saved login is cleared by
 * hideLockScreenPage.
 */
package com.miraria.globalhr.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.GHRMessageNotification;
import com.miraria.globalhr.HostDevice;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.utils.LocaleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The bridge calls for notifications, device, language, files, text encryption and login, made as JavaScript makes them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {

    /** A JavaScript callback: keeps the (error, value) pair it is answered. */
    private static class Answer implements Callback {
        /**
         * Starts as a non-null marker, so asserting a null error fails if the callback was never
         * answered.
         */
        Object error = "not answered";
        Object value;

        @Override
        public void invoke(Object... args) {
            error = args[0];
            value = args[1];
        }
    }

    private Application app;
    private ActivityController<MainActivity> main;
    private GlobalHRReactModule module;
    private final Answer answer = new Answer();

    @Before
    public void setUp() {
        app = HostDevice.ready();
    }

    private void start(Intent intent) {
        // A test chooses the launch intent here, such as a notification tap or none, and the
        // module is fetched after the activity is running.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        module = HostDevice.module(GlobalHRReactModule.class);
    }

    /** Posts a server push as the push service does and returns the intent its tap sends. */
    private Intent tapOnPush(String msg) {
        Map<String, String> push = new HashMap<>();
        // The fields a server push carries; the payload JavaScript receives holds the same five
        // keys.
        push.put("type", "cEMER");
        push.put("sender", "HR team");
        push.put("title", "Notice");
        push.put("msg", msg);
        push.put("content", "42");
        GHRMessageNotification.showMessage(app, push);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Finds the notification whose tap intent carries this message and returns that intent, or
        // null when none does.
        for (android.service.notification.StatusBarNotification shown : notifications.getActiveNotifications()) {
            Intent tap = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
            if (msg.equals(tap.getStringExtra("msg"))) return tap;
        }
        return null;
    }

    private File file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            // Gives the file some content; its name's extension decides the type the provider
            // reports.
            out.write("%PDF-1.4");
        }
        return file;
    }

    @Test
    public void aTappedServerNotificationReachesJavaScriptOnceAndIsReadOnce() {
        start(tapOnPush("Office closed today"));
        // Resuming again must not resend, so JavaScript gets the tap event once.
        main.pause().resume();
        assertEquals(Arrays.asList(MainActivity.SEND_NOTIFICATION_INFO_EVENT), HostDevice.events().names);
        assertEquals("{\"sender\":\"HR team\",\"content\":\"42\",\"type\":\"cEMER\",\"title\":\"Notice\",\"msg\":\"Office closed today\"}",
                HostDevice.events().payloads.get(0).toString());

        module.getCurrentNotification(answer);
        assertNull(answer.error);
        ReadableMap stored = (ReadableMap) answer.value;
        assertEquals("Office closed today", stored.getString("msg"));
        assertEquals("42", stored.getString("content"));
        // The stored notification is handed out once; a second read answers an empty map.
        module.getCurrentNotification(answer);
        assertEquals("{}", answer.value.toString());

        // Asking for the notification data sends the same payload as a second event.
        module.onGetNotificationData();
        assertEquals(2, HostDevice.events().names.size());
        assertEquals(HostDevice.events().payloads.get(0).toString(), HostDevice.events().payloads.get(1).toString());
    }

    @Test
    public void aTapWhileTheAppIsOpenIsSentOnceAndReplacesTheStoredOne() {
        start(null);
        Intent tap = tapOnPush("Payday moved");
        main.pause();
        // A tap while the app is open arrives through newIntent; one event is sent even after
        // another pause and resume.
        main.newIntent(tap);
        main.resume();
        main.pause().resume();
        assertEquals(1, HostDevice.events().names.size());
        assertEquals("Payday moved", ((ReadableMap) HostDevice.events().payloads.get(0)).getString("msg"));
        module.getCurrentNotification(answer);
        // The stored notification is now the newer push.
        assertEquals("Payday moved", ((ReadableMap) answer.value).getString("msg"));
    }

    @Test
    public void deviceInfoGivesLanguageDeviceIdAndModel() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991N");
        start(null);
        module.getDeviceInfo(answer);
        assertNull(answer.error);
        // The maker is capitalised and put before the model when the model does not already name
        // it.
        assertEquals("{\"current_language\":\"en\",\"device_id\":\"9774d56d682e549c\",\"model\":\"Samsung SM-G991N\"}", answer.value.toString());

        // a model that already names its maker is not prefixed twice
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setModel("HTC One");
        module.getDeviceInfo(answer);
        assertEquals("HTC One", ((ReadableMap) answer.value).getString("model"));
    }

    @Test
    public void anotherLanguageRestartsMainActivityInItAndTheChoiceSurvivesARestart() {
        start(null);
        module.onLanguageChanged("ko");
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the activities above MainActivity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted activity's configuration uses the chosen language, and LocaleManager keeps
        // the choice.
        assertEquals("ko", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ko", new LocaleManager(app).getLanguage());
        module.getDeviceInfo(answer);
        assertEquals("ko", ((ReadableMap) answer.value).getString("current_language"));

        // the same language, in any case, is applied again without a restart
        module.onLanguageChanged("KO");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ko", new LocaleManager(app).getLanguage());
    }

    @Test
    public void logoutForgetsTheLanguageSoTheDevicesIsUsedAgain() {
        start(null);
        module.onLanguageChanged("ko");
        module.onLogoutApp();
        // Logout forgets the chosen language, so LocaleManager and a new MainActivity fall back to
        // the device's "en".
        assertEquals("en", new LocaleManager(app).getLanguage());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aFileIsOpenedThroughTheProviderWithItsTypeAndShared() throws Exception {
        start(null);
        File report = file("report.pdf");
        module.openFileWithInfo(report.getPath(), answer);
        assertEquals(Arrays.asList(null, "success"), Arrays.asList(answer.error, answer.value));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.miraria.hanbirohrm.provider", view.getData().getAuthority());
        assertEquals("report.pdf", view.getData().getLastPathSegment());
        // The type comes from the file's extension, and the grant lets the viewing app read the
        // provider URI.
        assertEquals("application/pdf", view.resolveType(app));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // An empty path answers "error" instead of opening anything.
        module.openFileWithInfo("", answer);
        assertEquals("error", answer.value);

        module.shareFileWithInfo(report.getPath(), "com.adobe.pdf", false);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent, which shares the same provider URI as the view intent
        // with the file's type.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("application/pdf", send.getType());
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void photoAccessIsAnsweredAndTheNotificationSettingsOpen() {
        start(null);
        module.checkPhotoLibraryAccessPermission(answer);
        assertEquals("0", answer.value);
        // Drops whatever the denied check started, so the assertNull below sees only the granted
        // call.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.checkPhotoLibraryAccessPermission(answer);
        // With both storage permissions granted the answer is "1" and nothing is started.
        assertEquals(Arrays.asList(null, "1"), Arrays.asList(answer.error, answer.value));
        assertNull(shadowOf(app).getNextStartedActivity());

        module.openPermissionAccessPage();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The settings page opens on this app's common push channel.
        assertEquals(GHRMessageNotification.getCommonPushNotificationChannel(app), settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void namesWithSpacesAreSharedAndWhatCannotBeOpenedOrSharedIsSaid() throws Exception {
        start(null);
        File spaced = file("My report.pdf");
        // A raw space and its %20 form both resolve to the same file, so the shared URI ends in
        // the real name.
        for (String path : new String[]{spaced.getPath(), spaced.getPath().replace(" ", "%20")}) {
            module.shareFileWithInfo(path, "", false);
            Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals("My report.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getLastPathSegment());
        }

        module.openFileWithInfo(file("data.xyz").getPath(), answer);
        // Idles so the posted message is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // No activity handles this extension, so the call answers "error" and shows a snackbar
        // instead.
        assertEquals(Arrays.asList(null, "error"), Arrays.asList(answer.error, answer.value));
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView snackbar = main.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No app can open this file.", snackbar.getText().toString());

        module.shareFileWithInfo("", "", false);
        // An empty path cannot be shared, which a toast says.
        assertEquals("This file cannot be shared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textComesBackFromEveryEncryptionForm() {
        start(null);
        module.encrypt("s3cret pass", answer);
        assertNull(answer.error);
        // The encrypted text differs from the input, and decrypting gives the input back.
        assertFalse("s3cret pass".equals(answer.value));
        module.decrypt((String) answer.value, answer);
        assertEquals(Arrays.asList(null, "s3cret pass"), Arrays.asList(answer.error, answer.value));

        WritableArray texts = Arguments.createArray();
        texts.pushString("kim");
        texts.pushString("비밀번호");
        module.encryptWithArray(texts, answer);
        module.decryptWithArray((ReadableArray) answer.value, answer);
        // Array items, including non-ASCII text, survive the round trip in order.
        assertEquals("[\"kim\",\"비밀번호\"]", answer.value.toString());

        WritableArray items = Arguments.createArray();
        WritableMap item = Arguments.createMap();
        item.putString("id", "7");
        item.putString("data", "hr.example.com");
        items.pushMap(item);
        module.encryptWithArrayObject(items, answer);
        // The id stays readable after encryption, so each object can still be matched by it.
        assertEquals("7", ((ReadableArray) answer.value).getMap(0).getString("id"));
        module.decryptWithArrayObject((ReadableArray) answer.value, answer);
        assertEquals("[{\"id\":\"7\",\"data\":\"hr.example.com\"}]", answer.value.toString());
    }

    @Test
    public void aFailureIsTheMessageForOneTextAndAnErrorForTheArrays() {
        start(null);
        module.encrypt(null, answer);
        // A single text reports failure through the value, not the error slot.
        assertNull(answer.error);
        assertNotNull(answer.value);
        WritableArray texts = Arguments.createArray();
        texts.pushString("kim");
        texts.pushString(null);
        module.encryptWithArray(texts, answer);
        // The array forms report failure with "error" in the error slot and a String value.
        assertEquals("error", answer.error);
        assertTrue(answer.value instanceof String);
        WritableArray items = Arguments.createArray();
        items.pushMap(Arguments.createMap());
        // An object with no data fails decryption the same way.
        module.decryptWithArrayObject(items, answer);
        assertEquals("error", answer.error);
    }

    @Test
    public void aLoginIsKeptAndHidingTheLockScreenClearsItAndRestarts() {
        start(null);
        // Arguments are success, access URL, user name, password, token and mail, which the saved
        // login reads back in that order.
        module.onLoginFinished(true, "https://hr.example.com", "kim", "pw-1", "u42", "kim@example.com");
        LoginInformation login = LoginInformation.loginInformation();
        assertTrue(login.isAuthenticated());
        assertEquals(Arrays.asList("https://hr.example.com", "kim", "pw-1", "u42", "kim@example.com"),
                Arrays.asList(login.getAccessUrl(), login.getUserName(), login.getPassword(), login.getToken(), login.gethMail()));

        module.hideLockScreenPage();
        login = LoginInformation.loginInformation();
        // Hiding the lock screen logs out and empties the password but keeps the user name, then
        // restarts MainActivity.
        assertFalse(login.isAuthenticated());
        assertEquals("", login.getPassword());
        assertEquals("kim", login.getUserName());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
