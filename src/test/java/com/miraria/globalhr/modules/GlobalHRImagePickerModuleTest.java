/*
 * Checks that opening the image picker, the camera or the gallery through the React module lets
 * the user leave the app and come back without the fingerprint lock, while an ordinary trip to the
 * background does bring the lock up. The test signs in a user, registers a fingerprint and starts
 * MainActivity. For each of the three module calls it then checks the action of the started
 * intent, sends the app to the background and feeds a result back whose uri must reach the
 * callback. leave and comeBack share the activity controller and application fields.
 */
package com.miraria.globalhr.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.miraria.globalhr.HostDevice;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.finger.FingerAuthenticateActivity;
import com.miraria.globalhr.finger.GHRDigitalController;
import com.miraria.globalhr.timecard.model.LoginInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class GlobalHRImagePickerModuleTest {

    private Application app;
    private ActivityController<MainActivity> main;
    /**
     * Arguments of the latest callback call, overwritten on each round; element 0 is read as a map
     * holding "uri".
     */
    private Object[] answer;

    @Test
    public void whileThePickerIsOpenTheAppDoesNotLockOnReturn() {
        app = HostDevice.ready();
        HostDevice.startProcessLifecycle();
        // Nulls the static "instance" field so getInstance below builds the controller for this
        // test's application instead of keeping state from an earlier test in the same process.
        ReflectionHelpers.setStaticField(GHRDigitalController.class, "instance", null);
        // A signed-in user with a fingerprint item and an auto-lock time of 0 minutes.
        LoginInformation.loginInformation().setAccessUrl("https://hr.example.com").setUserName("an.nguyen")
                .sethMail("an.nguyen@example.com").setToken("token").saveToDisk();
        GHRDigitalController.getInstance(app).registerFingerPrint();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        GlobalHRImagePickerModule picker = HostDevice.module(GlobalHRImagePickerModule.class);
        Callback callback = args -> answer = args;

        // calls and opened pair up by index: showImagePicker must start a chooser, launchCamera an
        // image capture and launchImageLibrary a pick.
        List<BiConsumer<ReadableMap, Callback>> calls = Arrays.asList(picker::showImagePicker, picker::launchCamera, picker::launchImageLibrary);
        String[] opened = {Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK};
        for (int i = 0; i < opened.length; i++) {
            calls.get(i).accept(Arguments.createMap(), callback);
            Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
            assertEquals(opened[i], started.getAction());
            // Going to the background before the result arrives mimics the user sitting in the
            // external picker app.
            leave();
            // The uri ends in the loop index (".../media/1" for the camera), so the assertion
            // below proves this round's result reached the callback, not an earlier one.
            shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
            assertEquals("content://media/external/images/media/" + i, ((ReadableMap) answer[0]).getString("uri"));
            // comeBack gives null when resuming starts no activity, meaning no lock screen.
            assertNull("no lock after " + opened[i], comeBack());
        }

        // Leaving the app without a picker locks it on return.
        leave();
        assertEquals(FingerAuthenticateActivity.class.getName(), comeBack().getComponent().getClassName());
    }

    private void leave() {
        main.pause().stop();
        // The process counts as in the background a moment after its last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The activity the app starts as it comes back to the front, if any. */
    private Intent comeBack() {
        // Clearing first keeps older starts, such as the picker intent, from being mistaken for
        // one made on resume.
        shadowOf(app).clearNextStartedActivities();
        main.restart().resume();
        return shadowOf(app).getNextStartedActivity();
    }
}
