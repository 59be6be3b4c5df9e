package com.miraria.globalhr.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.garteno.android.mediachoice.activity.DeviceMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureActionTest {

    /**
     * Does for the capture actions what MainActivity does: resumes the video after a grant of
     * code 2 and forwards every activity result.
     */
    public static class HostActivity extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VideoAction.getInstance(this).takeVideo();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            CameraAction.getInstance(this).activityResult(requestCode, resultCode, data);
            VideoAction.getInstance(this).activityResult(requestCode, resultCode, data);
        }
    }

    /** The JavaScript callback: keeps what it is answered. */
    private static class Answer implements Callback {
        Object error = "not answered";
        ReadableArray files;

        @Override
        public void invoke(Object... args) {
            error = args[0];
            files = (ReadableArray) args[1];
        }
    }

    private HostActivity host;
    private final Answer answer = new Answer();

    @Before
    public void setUp() {
        VideoAction.instance = null;
        CameraAction.instance = null;
        host = Robolectric.setupActivity(HostActivity.class);
    }

    @Test
    public void videoAskedForPermissionFirstStillAnswersTheCallbackAfterTheGrant() throws Exception {
        DeviceMediaStore store = DeviceMediaStore.install();
        VideoAction.getInstance(host).takeVideo(answer);
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        // Nothing but the permission dialog is started before the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        shadowOf(host.getApplication()).grantPermissions(asked.requestedPermissions);
        host.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

        // The camera saves the video into MediaStore and answers with its row.
        File camera = new File(host.getFilesDir(), "DCIM/Camera");
        Uri row = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, camera, "clip.mp4", 1);
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(row));

        assertNull(answer.error);
        ReadableMap video = answer.files.getMap(0);
        assertEquals("clip.mp4", video.getString("fileName"));
        assertEquals("8", video.getString("fileSize"));
        assertEquals("video/mp4", video.getString("type"));
        assertEquals("0", video.getString("isPhoto"));
        assertEquals(new File(camera, "clip.mp4").getPath(), video.getString("uri"));
        store.shutdown();
    }

    @Test
    public void photoTakenIntoTheGivenFileAnswersAPhotoMap() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraAction.getInstance(host).takePhoto(answer);
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes the photo into the file behind the uri it was given.
        File file = new File(host.getFilesDir(), "photo_file").listFiles()[0];
        assertEquals(FileProvider.getUriForFile(host, "com.miraria.hanbirohrm.provider", file), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[42]);
        }
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);

        assertNull(answer.error);
        ReadableMap photo = answer.files.getMap(0);
        assertEquals("file://" + file.getPath(), photo.getString("uri"));
        assertEquals(file.getName(), photo.getString("fileName"));
        assertEquals("42", photo.getString("fileSize"));
        assertEquals("image/jpeg", photo.getString("type"));
        assertEquals("1", photo.getString("isPhoto"));
    }
}
