/*
 * Records audio into a new file under the app's private record_file folder and reports the
 * recording to a React Native callback. record checks the audio-recording permission list. If it
 * is held, record creates an empty temporary .mp3 file, passes its path to the recorder activity
 * under the "data" extra and starts it with REQUEST_RECORD_AUDIO. If it is not held, record
 * requests that permission. activityResult, which the host activity must call with its results,
 * deletes the prepared file on cancel. On success it reports the path the recorder returns under
 * the same "data" extra. One shared instance carries the callback and fileRecord from record to
 * activityResult.
 */
package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.android_permission.AndroidMPermission;

import java.io.File;
import java.io.IOException;

public class RecordAction {

    public static final int REQUEST_RECORD_AUDIO = 104;
    private Activity mActivity;
    /**
     * activityResult reads the same "data" key as a literal.
     */
    private final static String KEY_FILE_PATH = "data";
    /**
     * Value sent as isPhoto for recordings.
     */
    private final static String KEY_WRITABLE_AUDIO = "0";
    private Callback callback;
    /**
     * Replaced by each record call and deleted by activityResult on cancel.
     */
    private File fileRecord = null;
    private static RecordAction instance;

    /**
     * Public, unlike the other actions, so instances can be made outside getInstance. Such
     * instances keep their own callback and fileRecord.
     */
    public RecordAction(Activity activity) {
        mActivity = activity;
    }

    /**
     * Later calls return the same instance and hand it their Activity, so a recreated Activity
     * takes the place of the destroyed one.
     */
    public static RecordAction getInstance(Activity activity) {
        if (instance == null) {
            instance = new RecordAction(activity);
        }
        instance.mActivity = activity;
        return instance;
    }


    /**
     * The callback is stored first, so both the IOException branch here and activityResult can
     * answer it.
     */
    public void record(Callback callback) {
        this.callback = callback;
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_RECORD_AUDIO_LIST)) {
            try {
                // Every call makes a new file, so fileRecord always names the most recent one.
                fileRecord = createRecorderFile();
            } catch (IOException e) {
                e.printStackTrace();
                // The failure message becomes the error argument, and the method returns before
                // the recorder is started.
                callback.invoke(e.getMessage(), null);
                return;
            }
            String path = fileRecord.getAbsolutePath();
            Intent intent = new Intent(mActivity, RecorderLanguageActivity.class);
            intent.putExtra(KEY_FILE_PATH, path);
            mActivity.startActivityForResult(intent, REQUEST_RECORD_AUDIO);
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_RECORD_AUDIO_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_RECORD_AUDIO);
        }
    }

    /**
     * Same flow as record(Callback), answering the callback stored by an earlier call.
     */
    public void record() {
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_RECORD_AUDIO_LIST)) {
            try {
                fileRecord = createRecorderFile();
            } catch (IOException e) {
                e.printStackTrace();
                callback.invoke(e.getMessage(), null);
                return;
            }
            String path = fileRecord.getAbsolutePath();
            Intent intent = new Intent(mActivity, RecorderLanguageActivity.class);
            intent.putExtra(KEY_FILE_PATH, path);
            mActivity.startActivityForResult(intent, REQUEST_RECORD_AUDIO);
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_RECORD_AUDIO_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_RECORD_AUDIO);
        }
    }


    /**
     * Creates a temporary audio file in the record folder.
     *
     * @return the temporary audio file
     * @throws IOException
     */
    private File createRecorderFile() throws IOException {

        // Builds the path of the record_file child of the app's private files directory; mkdir
        // below creates only that last level.
        String recordFolderPath = com.garteno.utilities.utils.FileUtil.appendPath(mActivity.getFilesDir().getPath(), "record_file");
        File file = new File(recordFolderPath);
        if (!file.exists()) file.mkdir();

        // Milliseconds as a 13-digit string, which meets createTempFile's minimum of three prefix
        // characters.
        String fileNamePrefix = System.currentTimeMillis() + "";
        // createTempFile creates the empty file at once, named from the prefix, a generated number
        // and ".mp3".
        return File.createTempFile(fileNamePrefix, ".mp3", file);
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:

                if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancel removes the empty file prepared by record.
                    fileRecord.delete();
                    callback.invoke("cancel action ", null);
                } else if (resultCode == Activity.RESULT_OK) {
                    // The path comes back from the recorder and is not taken from fileRecord.
                    String path = data.getStringExtra("data");
                    File file = new File(path);

                    WritableArray writableArray = Arguments.createArray();

                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("fileSize", file.length() + "");
                    writableMap.putString("fileName", file.getName());
                    writableMap.putString("type", AttachmentUtil.mimeTypeFromName(file.getAbsolutePath()));
                    writableMap.putString("isPhoto", KEY_WRITABLE_AUDIO);
                    writableMap.putString("uri", "file://" + com.garteno.utilities.utils.FileUtil.getRealFilePathFromCamera(mActivity, path));

                    writableArray.pushMap(writableMap);

                    callback.invoke(null, writableArray);

                    // Logs the resolved path after the callback has already been answered.
                    Log.d("activityResult", "recorde link: " + com.garteno.utilities.utils.FileUtil.getRealFilePathFromCamera(mActivity, path));
                } else {
                    callback.invoke("Bad result code: " + resultCode, null);
                }
                break;
        }
    }

}
