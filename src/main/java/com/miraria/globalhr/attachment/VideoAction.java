/*
 * Records a video with the device camera app and reports it to a React Native callback. takeVideo
 * sends MediaStore.ACTION_VIDEO_CAPTURE under request code 101 when the take-video permission list
 * is held, and otherwise requests those permissions. activityResult, which receives the host
 * activity's results, resolves the returned URI to a path through FileUtil and reports one map.
 * Any exception while reading is caught and its message is sent as the error.
 */
package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.garteno.utilities.utils.FileUtil;
import com.miraria.globalhr.android_permission.AndroidMPermission;

import java.io.File;

public class VideoAction {

    public static final int REQUEST_VIDEO_CAPTURE = 101;
    public static VideoAction instance;
    private Activity mActivity;
    private Callback callback;
    /**
     * Value sent as isPhoto for recorded videos.
     */
    private final static String KEY_WRITABLE_VIDEO = "0";
    /**
     * Log tag used when reading the result fails.
     */
    private final static String NAME = "TakeVideoAction";

    private VideoAction(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public static VideoAction getInstance(Activity mActivity) {
        if (instance == null) {
            instance = new VideoAction(mActivity);
        }
        instance.mActivity = mActivity;
        return instance;
    }

    /**
     * Stores the callback, also when the call only requests permission (code 2), so takeVideo()
     * after the grant answers it.
     */
    public void takeVideo(Callback callback) {
        this.callback = callback;
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_TAKE_VIDEO_LIST)) {
            // No EXTRA_OUTPUT is given, so the camera app picks the save location and returns its
            // URI through getData.
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            mActivity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_TAKE_VIDEO_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_CAMERA_VIDEO);
        }
    }

    /**
     * Does nothing until a callback has been stored by a takeVideo(Callback) call.
     */
    public void takeVideo() {
        if (callback != null) {
            if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_TAKE_VIDEO_LIST)) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                mActivity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
            } else {
                ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_TAKE_VIDEO_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_CAMERA_VIDEO);
            }
        }
    }


    /**
     * Codes other than REQUEST_VIDEO_CAPTURE are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VIDEO_CAPTURE:
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.invoke("cancel action ", null);
                } else if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri videoUri = data.getData();

                        // The URI is turned into a file path so that size and name can be read
                        // from a File.
                        String path = FileUtil.getRealFilePathFromCamera(mActivity, videoUri);
                        File file = new File(path);

                        WritableArray writableArray = Arguments.createArray();

                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("fileSize", file.length() + "");
                        writableMap.putString("fileName", file.getName());
                        writableMap.putString("type", AttachmentUtil.mimeTypeFromName(path));
                        writableMap.putString("isPhoto", KEY_WRITABLE_VIDEO);
                        writableMap.putString("uri", path);

                        writableArray.pushMap(writableMap);

                        callback.invoke(null, writableArray);
                    } catch (Exception e) {
                        Log.e(VideoAction.NAME, "Failed to read", e);
                        callback.invoke(e.getMessage(), null);
                    }
                } else {
                    callback.invoke("Bad result code: " + resultCode, null);
                }
                break;
        }
    }


}
