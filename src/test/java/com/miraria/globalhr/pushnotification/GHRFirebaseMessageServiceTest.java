/*
 * Hands push message data to GHRFirebaseMessageService and checks what it shows, what a tap on it
 * starts and what JavaScript can read afterwards. message turns key and value pairs into a
 * RemoteMessage, and shown reads everything posted through the shadow NotificationManager. The
 * first test signs in and registers a token, then follows a notice from posting to tap to
 * JavaScript. It also checks that a schedule push sets an alarm and posts nothing. The second test
 * shows that without a token nothing is posted, and that with a token but no login only an
 * emergency is.
 */
package com.miraria.globalhr.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.messaging.RemoteMessage;
import com.miraria.globalhr.GHRMessageNotification;
import com.miraria.globalhr.HostDevice;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.modules.GlobalHRReactModule;
import com.miraria.globalhr.timecard.TimeCardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Push messages as the server sends them, handed to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class GHRFirebaseMessageServiceTest {
    private Application app;
    private GHRFirebaseMessageService service;

    @Before
    public void start() {
        app = HostDevice.ready();
        // A fresh service for each test, created against the application HostDevice.ready just
        // prepared.
        service = Robolectric.setupService(GHRFirebaseMessageService.class);
    }

    /**
     * keysAndValues must alternate key and value; an odd count reads past the end at i + 1. Every
     * message also carries a fixed "from" entry.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("from", "1234567890");
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aPushPostsItsSenderAndATapHandsItToJavaScript() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GlobalHRReactModule js = HostDevice.module(GlobalHRReactModule.class);
        js.onLoginFinished(true, "https://hr.example.com", "kim", "pw", "1001", "kim@example.com");
        service.onNewToken("token-1");
        List<Object> answers = new ArrayList<>();
        // Only the second callback argument is kept; here it must be the token handed to
        // onNewToken.
        js.getPushToken((Object... a) -> answers.add(a[1]));
        assertEquals("token-1", answers.get(0));

        service.onMessageReceived(message("type", "cNOTICE", "sender", "HR Team", "msg", "Meeting at 3", "title", "Notice"));
        Notification n = shown().get(0);
        // The sender becomes the notification title and "msg" its text; the "title" field of the
        // push is not what shows.
        assertEquals("HR Team", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Meeting at 3", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(GHRMessageNotification.ACTION_SERVER_NOTIFICATION_TOUCH, tap.getAction());
        // The tap has to reach the running activity before getCurrentNotification can report the
        // touched message.
        main.newIntent(tap);
        js.getCurrentNotification((Object... a) -> answers.add(a[1]));
        ReadableMap kept = (ReadableMap) answers.get(1);
        assertEquals("HR Team", kept.getString("sender"));
        assertEquals("Meeting at 3", kept.getString("msg"));

        WritableNativeMap late = new WritableNativeMap();
        // Only the lateness alert is switched on, 10 minutes after the start, so the one-day
        // schedule below should give exactly one alarm.
        late.putDouble("alert_tardiness", 1);
        late.putDouble("alert_tardiness_after", 10);
        js.onReceivedSettingChanged(late, (Object... a) -> answers.add(a[1]));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = TimeCardManager.df.format(tomorrow.getTime());
        // The schedule is a JSON array of rows (date, arrival, departure, work-day flag, then two
        // zeros); tomorrow keeps the trigger in the future.
        service.onMessageReceived(message("type", "push_change_worktime",
                "schedule", "[[\"" + day + "\",\"09:00\",\"18:00\",\"1\",\"0\",\"0\"]]"));
        assertEquals(1, shadowOf(service.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // The count stays at 1, the notice from above.
        assertEquals("a new schedule posts nothing", 1, shown().size());
    }

    @Test
    public void withoutATokenNothingShowsAndWithoutALoginOnlyEmergencies() {
        // No token has been registered yet, so even an emergency shows nothing.
        service.onMessageReceived(message("type", "cEMER", "sender", "Safety", "msg", "Evacuate"));
        assertTrue(shown().isEmpty());

        service.onNewToken("token-1");
        service.onMessageReceived(message("type", "cNOTICE", "sender", "HR Team", "msg", "Meeting at 3"));
        assertTrue(shown().isEmpty());
        service.onMessageReceived(message("type", "cEMER", "sender", "Safety", "msg", "Evacuate"));
        assertEquals(1, shown().size());
        assertEquals("Safety", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
