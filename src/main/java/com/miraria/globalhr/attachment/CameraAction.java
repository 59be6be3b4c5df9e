package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.android_permission.AndroidMPermission;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the system camera through MediaStore.ACTION_IMAGE_CAPTURE into a file that is
 * created before the camera starts and handed to it through the FileProvider, and reports it as a
 * single file map.
 */
public class CameraAction {

    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static CameraAction instance;
    private Activity mActivity;
    private Callback callback;
    private File filePhoto = null;
    private final static String KEY_WRITABLE_PHOTO = "1";
    private final static String AUTHORITY = "com.miraria.hanbirohrm.provider";
    private final static String NAME = "TakePhotoAction";

    private CameraAction(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public static CameraAction getInstance(Activity mActivity) {
        if (instance == null) {
            instance = new CameraAction(mActivity);
        }
        instance.mActivity = mActivity;
        return instance;
    }

    /**
     * Stores the callback. Without camera permission it requests it with request code 1 and
     * nothing starts until takePhoto() after the grant.
     */
    public void takePhoto(Callback callback) {
        this.callback = callback;
        takePhoto();
    }

    /**
     * Uses the callback stored by the last takePhoto(Callback) call.
     */
    public void takePhoto() {
        if (callback == null) {
            return;
        }
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_TAKE_PHOTO_LIST)) {
            try {
                filePhoto = createPhotoFile();
            } catch (IOException e) {
                Log.e(CameraAction.NAME, "Failed to create", e);
                callback.invoke(e.getMessage(), null);
                return;
            }
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, AUTHORITY, filePhoto));
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(takePhotoIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_TAKE_PHOTO_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_CAMERA_PHOTO);
        }
    }

    /**
     * Creates an empty .jpg file in <filesDir>/photo_file for the camera to write into.
     */
    private File createPhotoFile() throws IOException {
        File folder = new File(com.garteno.utilities.utils.FileUtil.appendPath(mActivity.getFilesDir().getPath(), "photo_file"));
        if (!folder.exists()) folder.mkdir();
        return File.createTempFile(System.currentTimeMillis() + "", ".jpg", folder);
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_CANCELED) {
                    // The file created before launch is deleted so no empty photos build up.
                    filePhoto.delete();
                    callback.invoke("cancel action ", null);
                } else if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote into filePhoto; it returns no data with EXTRA_OUTPUT.
                    WritableArray writableArray = Arguments.createArray();

                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("fileSize", filePhoto.length() + "");
                    writableMap.putString("fileName", filePhoto.getName());
                    writableMap.putString("type", AttachmentUtil.mimeTypeFromName(filePhoto.getAbsolutePath()));
                    writableMap.putString("isPhoto", KEY_WRITABLE_PHOTO);
                    writableMap.putString("uri", "file://" + filePhoto.getAbsolutePath());

                    writableArray.pushMap(writableMap);

                    callback.invoke(null, writableArray);
                } else {
                    callback.invoke("Bad result code: " + resultCode, null);
                }
                break;
        }
    }
}
