package com.miraria.globalhr.attachment;

import static com.garteno.android.painting.ActivityPainterTest.decode;
import static com.garteno.android.painting.ActivityPainterTest.idle;
import static com.garteno.android.painting.ActivityPainterTest.stroke;
import static com.garteno.android.painting.ActivityPainterTest.world;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.garteno.android.painting.ActivityPainter;
import com.garteno.android.painting.R;
import com.miraria.globalhr.android_permission.AndroidMPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteActionTest {
    private Activity host;
    private Object[] answer;
    private final Callback callback = args -> answer = args;

    @Before
    public void setUp() {
        NoteAction.instance = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void drawNoteOpensThePainterAndTheSavedPngComesBackToTheCallback() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(AndroidMPermission.PERMISSION_STORAGE_LIST);
        NoteAction.getInstance(host).drawNote(callback);
        ActivityPainter painter = painterStarted();
        stroke(world(painter), 20, 50, 300, 50);
        shadowOf(painter).clickMenuItem(R.id.mnu_Save);
        idle();
        assertTrue(painter.isFinishing());
        returnToHost(painter);

        assertNull(answer[0]);
        ReadableMap file = ((WritableArray) answer[1]).getMap(0);
        assertEquals(1, ((WritableArray) answer[1]).size());
        File png = new File(file.getString("uri").substring("file://".length()));
        assertEquals(0xFF000000, decode(png).getPixel(60, 50));
        assertEquals(String.valueOf(png.length()), file.getString("fileSize"));
        assertEquals(png.getName(), file.getString("fileName"));
        assertEquals("1", file.getString("isPhoto"));
        assertEquals("image/png", file.getString("type"));
    }

    @Test
    public void cancellingThePainterAnswersCancel() {
        shadowOf(host.getApplication()).grantPermissions(AndroidMPermission.PERMISSION_STORAGE_LIST);
        NoteAction.getInstance(host).drawNote(callback);
        ActivityPainter painter = painterStarted();
        shadowOf(painter).clickMenuItem(android.R.id.home);
        assertTrue(painter.isFinishing());
        returnToHost(painter);
        assertArrayEquals(new Object[]{"cancel action ", null}, answer);
    }

    @Test
    public void withoutStorageItAsksAndOpensThePainterAfterTheGrant() {
        NoteAction.getInstance(host).drawNote(callback);
        assertEquals(11, shadowOf(host).getLastRequestedPermission().requestCode);
        // only the system's prompt is started, not the painter
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());

        shadowOf(host.getApplication()).grantPermissions(AndroidMPermission.PERMISSION_STORAGE_LIST);
        NoteAction.getInstance(host).drawNote();
        painterStarted().finish();
        NoteAction.getInstance(host).activityResult(NoteAction.REQUEST_NOTE, Activity.RESULT_CANCELED, null);
        assertEquals("cancel action ", answer[0]);
    }

    private ActivityPainter painterStarted() {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NoteAction.REQUEST_NOTE, started.requestCode);
        assertEquals(ActivityPainter.class.getName(), started.intent.getComponent().getClassName());
        return com.garteno.android.painting.ActivityPainterTest.start(started.intent);
    }

    /** What MainActivity does with the painter's result. */
    private void returnToHost(ActivityPainter painter) {
        ShadowActivity done = shadowOf(painter);
        NoteAction.getInstance(host).activityResult(NoteAction.REQUEST_NOTE, done.getResultCode(), done.getResultIntent());
    }
}
