/*
 * Lets the user pick one or more files of any type and reports them to a React Native callback as
 * an array of maps. When storage permission is held, pickOther starts the system content picker
 * with multiple selection on API 30 (Build.VERSION_CODES.R) and later, and the app's own
 * multi-file chooser on older versions. Both run under request code 105. Without permission,
 * pickOther requests it. activityResult reads content URIs from ClipData or getData on newer
 * versions, or a path list under FILES_KEY on older ones, and builds one map per file. The static
 * isPhoto sets each map's photo flag from the extension and is also used by NoteAction.
 */
package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.R;
import com.miraria.globalhr.android_permission.AndroidMPermission;

import java.io.File;
import java.util.ArrayList;

public class OtherAction {

    /**
     * activityResult handles a result only when this code comes back.
     */
    public static final int REQUEST_PICK_OTHER = 105;
    /**
     * Extra under which the older chooser returns an ArrayList of file paths; activityResult reads
     * it below API 30.
     */
    public final static String FILES_KEY = "files";
    public static OtherAction instance;
    private Callback callback;
    private Activity mActivity;

    private OtherAction(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public static OtherAction getInstance(Activity mActivity) {
        if (instance == null) {
            instance = new OtherAction(mActivity);
        }
        instance.mActivity = mActivity;
        return instance;
    }

    /**
     * Opens a chooser over ACTION_GET_CONTENT for openable items of any MIME type, with several
     * selections allowed. The result returns to the given Activity under requestCode. The
     * mActivity parameter shadows the field of the same name.
     */
    public void startGetFileFromNativeLibrary(Activity mActivity, int requestCode) {
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        mIntent.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(mIntent, mActivity.getString(R.string.attachment_title_dialog)), requestCode);
    }

    /**
     * The callback is stored before the permission check, so the no-argument pickOther and
     * activityResult answer this caller after a permission request.
     */
    public void pickOther(Callback callback) {
        this.callback = callback;
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST)) {
            // From API 30 the system picker is used. It returns content URIs, not file paths, and
            // activityResult handles each form in its own branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startGetFileFromNativeLibrary(mActivity, OtherAction.REQUEST_PICK_OTHER);
            } else {
                Intent intent = new Intent(mActivity, MultiFilesChooserLangActivity.class);
                mActivity.startActivityForResult(intent, OtherAction.REQUEST_PICK_OTHER);
            }
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_OTHER);
        }
    }

    /**
     * Same flow as pickOther(Callback), reusing the callback stored by an earlier call.
     */
    public void pickOther() {
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startGetFileFromNativeLibrary(mActivity, OtherAction.REQUEST_PICK_OTHER);
            } else {
                Intent intent = new Intent(mActivity, MultiFilesChooserLangActivity.class);
                mActivity.startActivityForResult(intent, OtherAction.REQUEST_PICK_OTHER);
            }
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_OTHER);
        }
    }


    /**
     * The host activity must forward its results here. Codes other than REQUEST_PICK_OTHER are
     * ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_OTHER:
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.invoke("cancel action ", null);
                } else if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Uri[] uris;
                        String[] filePath;
                        // With several items chosen, the picker fills ClipData. Otherwise the
                        // single URI comes from getData in the else branch.
                        if (data.getClipData() != null) {
                            // Both arrays get one slot per clip item, so index i of filePath
                            // matches the URI at index i of uris. For example, three chosen files
                            // fill slots 0 to 2 of each.
                            uris = new Uri[data.getClipData().getItemCount()];
                            filePath = new String[data.getClipData().getItemCount()];
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                Uri uri = data.getClipData().getItemAt(i).getUri();
                                // The resolved path only supplies size, name and type through a
                                // File. The reported uri stays the content URI.
                                String path = com.garteno.utilities.utils.FileUtil.getRealFilePathFromCameraV2(mActivity, uri);
                                uris[i] = uri;
                                filePath[i] = path;
                            }
                        } else {
                            uris = new Uri[1];
                            filePath = new String[1];
                            Uri uri = data.getData();
                            String path = com.garteno.utilities.utils.FileUtil.getRealFilePathFromCameraV2(mActivity, uri);
                            uris[0] = uri;
                            filePath[0] = path;
                        }

                        // An empty ClipData gives zero-length arrays and so the "no data" error.
                        if (filePath.length > 0) {
                            WritableArray writableArray = Arguments.createArray();

                            for (int i = 0; i < filePath.length; i++) {
                                File file = new File(filePath[i]);

                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("fileSize", file.length() + "");
                                writableMap.putString("fileName", file.getName());
                                writableMap.putString("isPhoto", isPhoto(file.getName()));
                                writableMap.putString("type", AttachmentUtil.mimeTypeFromName(file.getAbsolutePath()));
                                writableMap.putString("uri", uris[i].toString());

                                writableArray.pushMap(writableMap);
                            }
                            callback.invoke(null, writableArray);
                        } else {
                            callback.invoke("no data", null);
                        }

                    } else {
                        ArrayList<String> filePath = data.getStringArrayListExtra(OtherAction.FILES_KEY);
                        if (filePath.size() > 0) {
                            WritableArray writableArray = Arguments.createArray();
                            for (int i = 0; i < filePath.size(); i++) {
                                File file = new File(filePath.get(i));

                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("fileSize", file.length() + "");
                                writableMap.putString("fileName", file.getName());
                                writableMap.putString("isPhoto", isPhoto(file.getName()));
                                writableMap.putString("type", AttachmentUtil.mimeTypeFromName(file.getAbsolutePath()));
                                writableMap.putString("uri", "file://" + com.garteno.utilities.utils.FileUtil.getRealFilePathFromCamera(mActivity, filePath.get(i)));

                                writableArray.pushMap(writableMap);
                            }
                            callback.invoke(null, writableArray);
                        } else {
                            callback.invoke("no data", null);
                        }
                    }

                } else {
                    // Any other result code is reported as the error text with the code appended.
                    callback.invoke("Bad result code: " + resultCode, null);
                }

                break;
        }

    }


    /**
     * The method checks if the file is photo.
     *
     * @param pathFile the file name or path
     * @return "0" if is not photo, else return "1"
     */
    public static String isPhoto(String pathFile) {
        // Takes the text after the last dot and lowercases it, so "Scan.JPEG" gives "jpeg" and
        // returns "1". With no dot, lastIndexOf is -1, so the whole name is compared: "readme"
        // gives "0".
        String extension = pathFile.substring(pathFile.lastIndexOf(".") + 1, pathFile.length()).toLowerCase();
        // Only these five extensions count; "webp" or "heic" give "0".
        if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp") || extension.equals("jpeg")) {

            return "1";
        } else {
            return "0";
        }
    }
}
