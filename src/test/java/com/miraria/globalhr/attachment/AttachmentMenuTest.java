/*
 * Drives the attachment flow end to end under Robolectric. Each test builds MainActivity, opens
 * the menu through the React module's showAttachmentOptionPage with one shared callback, taps an
 * item of the latest alert dialog, and then plays the started screen's result back into
 * MainActivity. The callback stores its arguments in answer, and files() reads them back as one
 * "name size type isPhoto uri" line per returned map. setUp clears each action's static instance
 * field, readies the host device and installs the media store that tearDown shuts down. Permission
 * answers go through Activity's own dispatchRequestPermissionsResult, so MainActivity gets them by
 * the same path as a result from the system prompt.
 */
package com.miraria.globalhr.attachment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.activity.DeviceMediaStore;
import com.garteno.android.painting.ActivityPainter;
import com.garteno.android.painting.ActivityPainterTest;
import com.miraria.globalhr.HostDevice;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.modules.GlobalHRReactModule;
import com.miraria.globalhr.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** JavaScript's showAttachmentOptionPage, each choice of the menu and MainActivity's permission answers. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentMenuTest {

    /**
     * Positions of the choices in the menu dialog's list; choose hands one of them straight to
     * clickOnItem as the item index.
     */
    private static final int PHOTO = 0, VIDEO = 1, PHOTOS = 2, VIDEOS = 3, NOTE = 4, RECORDING = 5, OTHER = 6;
    private Application app;
    private DeviceMediaStore store;
    private MainActivity main;
    /**
     * Arguments of the latest callback call, overwritten on each call, so every assertion sees
     * only the most recent answer.
     */
    private Object[] answer;
    private final Callback callback = args -> answer = args;

    @Before
    public void setUp() {
        for (Class<?> action : asList(CameraAction.class, VideoAction.class, PickPhotoVideoAction.class,
                NoteAction.class, RecordAction.class, OtherAction.class)) {
            // Each action keeps a static field named instance; nulling it here means no test
            // starts with an instance made during an earlier one.
            ReflectionHelpers.setStaticField(action, "instance", null);
        }
        app = HostDevice.ready();
        store = DeviceMediaStore.install();
    }

    @After
    public void tearDown() {
        store.shutdown();
    }

    @Test
    public void eachChoiceRunsItsActionAndAnswersJavaScriptWithTheFiles() throws Exception {
        // With all four permissions granted up front, no choice in this test stops at a permission
        // request.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Preferences.setLanguage("ko");
        File camera = new File(app.getFilesDir(), "DCIM/Camera"), shots = new File(app.getFilesDir(), "Pictures/Screenshots");
        int added = 0;
        for (String name : asList("a.jpg", "b.jpg", "c.jpg", "d.png", "e.png", "f.png")) {
            // ++added runs from 1 to 6, so a, b and c go under DCIM/Camera and d, e and f under
            // Pictures/Screenshots, which gives the photo chooser its two albums.
            store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++added > 3 ? shots : camera, name, added);
        }
        Uri clip = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, camera, "clip.mp4", 7);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent capture = choose(PHOTO);
        // The camera intent names its target in EXTRA_OUTPUT; writing 42 bytes there, as a camera
        // would, is why the answer reports size 42.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[42]);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // The capture is expected to be the only file under photo_file, which listFiles()[0]
        // relies on.
        File photo = new File(app.getFilesDir(), "photo_file").listFiles()[0];
        assertEquals(asList(photo.getName() + " 42 image/jpeg 1 file://" + photo), files());

        shadowOf(main).receiveResult(choose(VIDEO), Activity.RESULT_OK, new Intent().setData(clip));
        // A picked video comes back with a bare path and isPhoto 0, unlike the same clip returned
        // through the chooser below.
        assertEquals(asList("clip.mp4 8 video/mp4 0 " + new File(camera, "clip.mp4")), files());

        // Expects two albums, opens the one at position 1, then taps its items 1 and 2; the answer
        // lists b.jpg before a.jpg.
        Activity chooser = chooser(choose(PHOTOS), "image/*", 2, 1, 1, 2);
        // The chooser takes the language set through Preferences, here "ko".
        assertEquals("ko", chooser.getResources().getConfiguration().getLocales().get(0).getLanguage());
        returnFrom(chooser);
        assertEquals(asList("b.jpg 5 image/jpeg 1 file://" + new File(camera, "b.jpg"),
                "a.jpg 5 image/jpeg 1 file://" + new File(camera, "a.jpg")), files());
        returnFrom(chooser(choose(VIDEOS), "video/*", 1, 0, 0));
        // isPhoto is "1" on this path whatever the type, as PickPhotoVideoAction says.
        assertEquals(asList("clip.mp4 8 video/mp4 1 file://" + new File(camera, "clip.mp4")), files());

        File notes = new File(app.getFilesDir(), "note_file"), first = null;
        // Two notes in a row: each must land in note_file under a different name, and the first
        // must still exist after the second is saved.
        for (int note = 0; note < 2; note++) {
            ActivityPainter painter = ActivityPainterTest.start(choose(NOTE));
            // The second stroke sits 100 pixels lower (y 150 instead of 50), so the two drawings
            // differ.
            ActivityPainterTest.stroke(ActivityPainterTest.world(painter), 20, 50 + note * 100, 300, 50);
            shadowOf(painter).clickMenuItem(com.garteno.android.painting.R.id.mnu_Save);
            ActivityPainterTest.idle();
            returnFrom(painter);
            // The note's path is taken from the answer's first uri, so the files() line can be
            // built from that file's actual name and length.
            File png = new File(Uri.parse(((ReadableArray) answer[1]).getMap(0).getString("uri")).getPath());
            assertEquals(asList(png.getName() + " " + png.length() + " image/png 1 file://" + png), files());
            assertTrue(png.length() > 0);
            assertEquals(notes, png.getParentFile());
            if (first == null) first = png;
            else assertNotEquals(first, png);
        }
        assertTrue(first.exists());

        Intent record = choose(RECORDING);
        // The recorder is built from the very intent the action started, so its "data" extra is
        // the path the action prepared; the two clicks on the first content view lead to a 0-byte
        // audio/mpeg answer.
        Activity recorder = Robolectric.buildActivity(RecorderLanguageActivity.class, record).setup().get();
        ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0).performClick();
        returnFrom(recorder);
        File audio = new File(record.getStringExtra("data"));
        assertEquals(asList(audio.getName() + " 0 audio/mpeg 0 file://" + audio), files());

        Intent picker = choose(OTHER);
        // OTHER starts a chooser whose EXTRA_INTENT holds an ACTION_GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Two uris in ClipData: the answer keeps their order and returns each content uri as it
        // came, with the type taken from the file name.
        ClipData picked = ClipData.newRawUri("files", document("report.pdf", 300));
        picked.addItem(new ClipData.Item(document("plan.docx", 70)));
        Intent answered = new Intent();
        answered.setClipData(picked);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, answered);
        assertEquals(asList("report.pdf 300 application/pdf 0 " + document("report.pdf", 300),
                "plan.docx 70 application/vnd.openxmlformats-officedocument.wordprocessingml.document 0 " + document("plan.docx", 70)), files());
    }

    @Test
    public void theSystemPickerAnsweringOneUriGivesOneMap() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One uri delivered through setData rather than ClipData must still give one map.
        shadowOf(main).receiveResult(choose(OTHER), Activity.RESULT_OK, new Intent().setData(document("notes.txt", 12)));
        assertEquals(asList("notes.txt 12 text/plain 0 " + document("notes.txt", 12)), files());
    }

    @Test
    public void afterAGrantEachActionGoesOnAndAnswersItsCallbackAfterADenialTheSettingsAreOffered() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is granted in this test, so the first tap asks for permissions instead of
        // starting a screen.
        choose(PHOTOS);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A denial shows the grant_permission dialog, and its positive button opens this app's
        // details page in Settings.
        answerPermissions(asked, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(com.miraria.globalhr.R.string.grant_permission), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());

        int[] choices = {PHOTO, VIDEO, PHOTOS, NOTE, RECORDING, OTHER};
        // The request code each action is expected to use, paired by index with choices.
        int[] codes = {1, 2, 10, 11, 3, 13};
        for (int i = 0; i < choices.length; i++) {
            // With permissions missing, a choice starts only the permission prompt, which next()
            // skips, so it returns null.
            assertNull(choose(choices[i]));
            asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(codes[i], asked.requestCode);
            // Granting in the shadow application before the answer arrives means the action's own
            // check, run after the grant, passes.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            answerPermissions(asked, PackageManager.PERMISSION_GRANTED);
            // The latest dialog is still the dismissed one from the denial; if a new
            // grant-permission dialog had been shown, it would be showing.
            assertFalse("no grant-permission dialog for code " + codes[i], ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Cancelling the screen the grant started must answer the callback with "cancel action
            // " and null.
            shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
            assertArrayEquals(new Object[]{"cancel action ", null}, answer);
            // Permissions are withdrawn again so the next choice has to ask once more.
            shadowOf(app).denyPermissions(asked.requestedPermissions);
        }
    }

    @Test
    public void afterMainActivityIsRecreatedEachActionAsksFromTheNewOneAndGoesOnAfterTheGrant() {
        String[] all = {CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(all);
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        int[] choices = {PHOTO, VIDEO, PHOTOS, NOTE, RECORDING, OTHER}, codes = {1, 2, 10, 11, 3, 13};
        // With everything granted, each choice starts its screen at once; this makes the actions
        // exist before the recreation.
        for (int which : choices) assertNotNull(choose(which));
        shadowOf(app).denyPermissions(all);
        // After recreation every request must come from the new MainActivity; an absent request
        // shows up as -1 in the failure message rather than as a NullPointerException.
        main = controller.recreate().get();
        for (int i = 0; i < choices.length; i++) {
            assertNull(choose(choices[i]));
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(codes[i], asked == null ? -1 : asked.requestCode);
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            answerPermissions(asked, PackageManager.PERMISSION_GRANTED);
            shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
            assertArrayEquals(new Object[]{"cancel action ", null}, answer);
            shadowOf(app).denyPermissions(asked.requestedPermissions);
        }
    }

    @Test
    public void theRecorderOpensInTheAppsLanguageAndBackDeletesThePreparedFile() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        Preferences.setLanguage("ja");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly on the action, not through the menu.
        RecordAction.getInstance(main).record(callback);
        Intent record = next();
        File prepared = new File(record.getStringExtra("data"));
        // The action creates the output file before the recorder opens.
        assertTrue(prepared.exists());
        Activity recorder = Robolectric.buildActivity(RecorderLanguageActivity.class, record).setup().get();
        assertEquals("ja", recorder.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Back is sent as a down and an up event, as a key press delivers it.
        recorder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recorder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnFrom(recorder);
        assertArrayEquals(new Object[]{"cancel action ", null}, answer);
        // Leaving with back must delete the file prepared for the recording and answer with a
        // cancel.
        assertFalse(prepared.exists());
    }

    /** The system's permission prompt answers, as Activity hands its result on. */
    private void answerPermissions(ShadowActivity.PermissionsRequest asked, int result) {
        // One result per requested permission, all set to the same value.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // Activity's dispatchRequestPermissionsResult reads the names and results from these two
        // extras, as it does for the system prompt's result, and then passes them on to
        // MainActivity.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode),
                ClassParameter.from(Intent.class, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)));
        // Runs whatever MainActivity posted in reply to the answer, such as a dialog or a started
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JavaScript opens the menu and the user taps a choice; what the action started, or null. */
    private Intent choose(int which) {
        // The module comes from HostDevice; this call shows the menu dialog that the next line
        // taps.
        HostDevice.module(GlobalHRReactModule.class).showAttachmentOptionPage(callback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return next();
    }

    /** The next screen started for a result, not counting the system's permission prompt. */
    private Intent next() {
        // Takes started screens off the queue one by one, dropping permission prompts, so each
        // call uses up what it passes over; null once the queue is empty.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) return started.intent;
        }
        return null;
    }

    /** Opens the chooser, one album in it, taps the given items and saves. */
    private Activity chooser(Intent intent, String type, int albums, int album, int... items) {
        // The pick choices must open MediaChooserAttachActivity with the given mime type.
        assertEquals(MediaChooserAttachActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getType());
        MediaChooserAttachActivity chooser = Robolectric.buildActivity(MediaChooserAttachActivity.class, intent).setup().get();
        // Lets the chooser finish its loading before its grid is counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = chooser.findViewById(R.id.grid_media);
        // At this point the grid shows albums, so its count is the number of albums.
        assertEquals(albums, grid.getCount());
        grid.performItemClick(grid.getChildAt(album), album, album);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping an album opens a child fragment tagged "tag_child_fragment", whose view is the
        // grid of that album's items.
        grid = (GridView) chooser.getSupportFragmentManager().findFragmentByTag("tag_child_fragment").getView();
        for (int item : items) {
            grid.performItemClick(grid.getChildAt(item), item, item);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The save menu item sets the chooser's result, which returnFrom then delivers.
        shadowOf(chooser).clickMenuItem(R.id.mnu_save);
        return chooser;
    }

    /** The system hands the screen's result to MainActivity. */
    private void returnFrom(Activity screen) {
        // receiveResult finds the request by its intent, so the screen must have been built from
        // the intent that MainActivity started.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A document the system picker hands out: a content uri with no file path behind it for the app. */
    private Uri document(String name, int size) throws Exception {
        // Writes size zero bytes under Download so the reported fileSize can be checked against
        // size.
        File file = new File(app.getFilesDir(), "Download/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // A FileProvider content uri for that file; the expected answer reports this uri as given.
        return FileProvider.getUriForFile(app, "com.miraria.hanbirohrm.provider", file);
    }

    private List<String> files() {
        // On success the callback's first argument is null, and its second holds the array of file
        // maps.
        assertNull(answer[0]);
        ReadableArray array = (ReadableArray) answer[1];
        List<String> files = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            ReadableMap file = array.getMap(i);
            // Every field is read as a string, fileSize and isPhoto included, and they are joined
            // with single spaces.
            files.add(file.getString("fileName") + " " + file.getString("fileSize") + " " + file.getString("type") + " "
                    + file.getString("isPhoto") + " " + file.getString("uri"));
        }
        return files;
    }
}
