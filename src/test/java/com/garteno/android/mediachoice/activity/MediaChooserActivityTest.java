/*
 * Drives MediaChooserActivity under Robolectric against DeviceMediaStore, which holds three images
 * in two folders and one video. The tests check the storage permission request, the album grid,
 * selecting and unselecting images, and the file list the activity returns. Helpers start the
 * activity with a MIME type, open an album by tapping it and reading the child fragment's view,
 * and tap grid cells. Each helper idles the main looper, so posted work and fragment transactions
 * finish before the assertions.
 */
package com.garteno.android.mediachoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garteno.android.mediachoice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaChooserActivityTest {

    private Application app;
    /**
     * Installed fresh in setUp and shut down in tearDown, so each test sees the same four rows.
     */
    private DeviceMediaStore store;
    private File camera;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = DeviceMediaStore.install();
        // Camera gets a.jpg, b.jpg and d.mp4, and Screenshots gets only c.png, so the image albums
        // are Screenshots (1) and Camera (2) and the video type has one album.
        camera = new File(app.getFilesDir(), "DCIM/Camera");
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera, "a.jpg", 10);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera, "b.jpg", 20);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(app.getFilesDir(), "Pictures/Screenshots"), "c.png", 30);
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, camera, "d.mp4", 40);
    }

    @After
    public void tearDown() {
        store.shutdown();
    }

    @Test
    public void asksForStorageThenSavesTheImagesSelectedInOneAlbum() {
        MediaChooserActivity activity = start("image/*");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        GridView albums = (GridView) activity.findViewById(R.id.grid_media);
        // Before permission is granted the album grid has no adapter, so nothing has been loaded.
        assertNull(albums.getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the answer to the request above, with its request code 1 and a granted result.
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, albums.getCount());
        assertEquals("Screenshots (1)", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_bucket_name)).getText().toString());
        assertEquals("Camera (2)", ((TextView) albums.getChildAt(1).findViewById(R.id.tv_bucket_name)).getText().toString());

        // Taps 1 then 0 select both Camera images; tapping 1 again unselects it and leaves
        // position 0. The saved file is b.jpg, so this album lists b.jpg before a.jpg.
        GridView images = open(activity, albums, 1);
        tap(images, 1);
        tap(images, 0);
        assertEquals("Gallery (2)", title(activity));
        tap(images, 1);
        assertEquals("Gallery (1)", title(activity));

        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.singletonList(new File(camera, "b.jpg").getPath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void videoTypeListsTheAlbumsOfVideos() {
        // Granted before start, so the grid is asserted right after starting without answering a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaChooserActivity activity = start("video/*");
        GridView albums = (GridView) activity.findViewById(R.id.grid_media);
        // Only Camera holds a video, d.mp4.
        assertEquals(1, albums.getCount());

        tap(open(activity, albums, 0), 0);
        shadowOf(activity).clickMenuItem(R.id.mnu_save);
        assertEquals(Collections.singletonList(new File(camera, "d.mp4").getPath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("files"));
    }

    private MediaChooserActivity start(String type) {
        // As PickPhotoVideoAction starts the chooser: the JavaScript type as the intent type.
        Intent intent = new Intent(app, MediaChooserActivity.class).setType(type);
        // setup runs create, start and resume; idling afterwards runs the work those steps posted.
        MediaChooserActivity activity = Robolectric.buildActivity(MediaChooserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private GridView open(MediaChooserActivity activity, GridView albums, int position) {
        tap(albums, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped album opens a fragment tagged tag_child_fragment, whose root view is the grid
        // of that album's media.
        return (GridView) activity.getSupportFragmentManager().findFragmentByTag("tag_child_fragment").getView();
    }

    private void tap(GridView grid, int position) {
        // Passes the cell's view, position and id as a real tap would, so the item listener
        // receives the same arguments.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(MediaChooserActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle().toString();
    }
}
