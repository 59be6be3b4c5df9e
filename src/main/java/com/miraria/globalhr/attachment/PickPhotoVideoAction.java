package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.android_permission.AndroidMPermission;

import java.io.File;
import java.util.ArrayList;

public class PickPhotoVideoAction {

    /**
     * Same string as OtherAction.FILES_KEY; the chooser returns its path list under it.
     */
    private final static String FILES_KEY = "files";
    private final static int REQUEST_PICK_VIDEO_PICTURE = 102;

    private Activity mActivity;
    private Callback callback;
    private static PickPhotoVideoAction instance;
    /**
     * MIME type handed to the chooser through setType. It is null until pickPhotoVideo(Callback,
     * String) has been called.
     */
    private String type;

    private PickPhotoVideoAction(Activity activity) {
        mActivity = activity;
    }

    public static PickPhotoVideoAction getInstance(Activity activity) {
        if (instance == null) {
            instance = new PickPhotoVideoAction(activity);
        }
        instance.mActivity = activity;
        return instance;
    }

    /**
     * Both values are stored before the permission check, so a later no-argument call and
     * activityResult use them.
     */
    public void pickPhotoVideo(Callback callback, String type) {
        this.callback = callback;
        this.type = type;
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST)) {
            Intent intent = new Intent(mActivity, MediaChooserAttachActivity.class);
            intent.setType(this.type);
            mActivity.startActivityForResult(intent, REQUEST_PICK_VIDEO_PICTURE);
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_STORAGE);
        }
    }

    /**
     * Same flow as pickPhotoVideo(Callback, String), using the callback and type stored by the
     * last such call.
     */
    public void pickPhotoVideo() {
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST)) {
            Intent intent = new Intent(mActivity, MediaChooserAttachActivity.class);
            intent.setType(this.type);
            mActivity.startActivityForResult(intent, REQUEST_PICK_VIDEO_PICTURE);
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_STORAGE);
        }
    }


    /**
     * The host activity must forward its results here. Codes other than REQUEST_PICK_VIDEO_PICTURE
     * are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_PICK_VIDEO_PICTURE:
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.invoke("cancel action ", null);
                } else if (resultCode == Activity.RESULT_OK) {

                    ArrayList<String> filePath = data.getStringArrayListExtra(PickPhotoVideoAction.FILES_KEY);

                    // An empty list is reported as the error "no data".
                    if (filePath.size() > 0) {
                        WritableArray writableArray = Arguments.createArray();

                        for (int i = 0; i < filePath.size(); i++) {
                            File file = new File(filePath.get(i));

                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("fileSize", file.length() + "");
                            writableMap.putString("fileName", file.getName());
                            // The path is lowercased before the MIME lookup, so "CLIP.MP4" is
                            // looked up as "clip.mp4".
                            writableMap.putString("type", AttachmentUtil.mimeTypeFromName(file.getAbsolutePath().toLowerCase()));
                            // Every item here gets "1", whatever its extension; OtherAction
                            // derives the flag from the name instead.
                            writableMap.putString("isPhoto", "1");
                            // The uri is built straight from the absolute path, without FileUtil.
                            writableMap.putString("uri", "file://" + file.getAbsolutePath());

                            writableArray.pushMap(writableMap);
                        }
                        callback.invoke(null, writableArray);
                    } else {
                        callback.invoke("no data", null);
                    }

                } else {
                    callback.invoke("Bad result code: " + resultCode, null);
                }

                break;
        }

    }


}
