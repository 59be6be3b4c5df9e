/*
 * Lets the user draw a note on a painting screen and reports the saved drawing to a React Native
 * callback. drawNote checks the storage permission list. If it is held, drawNote makes sure a
 * note_file folder exists under the app's private files directory and starts the painter for a
 * result under REQUEST_NOTE. If it is not held, drawNote requests the permission with the note
 * permission code. The host activity must pass its results to activityResult, which reads the
 * NoteInfo the painter returns and answers the stored callback. One shared instance carries the
 * callback, the current Activity and fileNote from one call to the next.
 */
package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.android_permission.AndroidMPermission;
import com.garteno.android.painting.ActivityPainter;
import com.garteno.android.painting.model.NoteInfo;
import com.garteno.utilities.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class NoteAction {

    /**
     * activityResult handles a result only when this code comes back. The other attachment actions
     * use 101, 102, 104 and 105, so each result reaches one handler.
     */
    public static final int REQUEST_NOTE = 103;
    public static final String KEY_FILE_LIST = "file_list";
    public static final String KEY_FILE = "file";
    public static final String KEY_IS_REPLACED = "ir";
    public static final String KEY_PATH = "p";
    public static final String KEY_IS_ANOTHER_APP = "another_app";
    /**
     * Extra under which the painter returns a NoteInfo on success; activityResult reads it.
     */
    public static final String KEY_RESULT = "r";
    public static final String KEY_VIRTUAL_NAME = "key_virtual_name";
    /**
     * Created lazily by getInstance and shared by every caller, so the callback and fileNote
     * survive between drawNote and activityResult.
     */
    public static NoteAction instance;
    private final static String KEY_WRITABLE_NOTE = "0";
    private Activity mActivity;
    /**
     * drawNote sets this to the note folder, and activityResult deletes it on cancel. It is null
     * until a drawNote call has found the folder.
     */
    File fileNote = null;
    /**
     * Answered with (error, null) or (null, array) by activityResult.
     */
    private Callback callback;

    private NoteAction(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Later calls return the same instance and hand it their Activity, so a recreated Activity
     * takes the place of the destroyed one.
     */
    public static NoteAction getInstance(Activity mActivity) {
        if (instance == null) {
            instance = new NoteAction(mActivity);
        }
        instance.mActivity = mActivity;
        return instance;
    }

    /**
     * The callback is stored before the permission check, so a call that only requests permission
     * still leaves this caller to be answered later.
     */
    public void drawNote(Callback callback) {
        this.callback = callback;
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST)) {
            File file = null;
            try {
                file = createNoteFolder();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // createNoteFolder returns the folder itself, so fileNote and KEY_PATH point at the
            // note_file directory, not at a new file. KEY_FILE holds that File, which the painter
            // does not read as an existing note's path, so each note is saved as a new file in it.
            if (file.exists()) {
                fileNote = new File(file.getAbsolutePath());
                Intent intent = new Intent(mActivity, ActivityPainter.class);
                intent.putExtra(NoteAction.KEY_PATH, fileNote.getAbsolutePath());
                intent.putExtra(NoteAction.KEY_FILE, fileNote);
                intent.putExtra(NoteAction.KEY_IS_REPLACED, false);
                intent.putExtra(NoteAction.KEY_IS_ANOTHER_APP, true);
                mActivity.startActivityForResult(intent, REQUEST_NOTE);
            }
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_NOTE);
        }
    }

    /**
     * Same flow as drawNote(Callback) but keeps the callback stored by an earlier call;
     * activityResult answers that one.
     */
    public void drawNote() {
        if (AndroidMPermission.isPermissionGrantedWithPermissionList(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST)) {
            File file = null;
            try {
                file = createNoteFolder();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                fileNote = new File(file.getAbsolutePath());
                Intent intent = new Intent(mActivity, ActivityPainter.class);
                intent.putExtra(NoteAction.KEY_PATH, fileNote.getAbsolutePath());
                intent.putExtra(NoteAction.KEY_FILE, fileNote);
                intent.putExtra(NoteAction.KEY_IS_REPLACED, false);
                intent.putExtra(NoteAction.KEY_IS_ANOTHER_APP, true);
                mActivity.startActivityForResult(intent, REQUEST_NOTE);
            }
        } else {
            ActivityCompat.requestPermissions(mActivity, AndroidMPermission.PERMISSION_STORAGE_LIST, AndroidMPermission.REQUEST_CODE_PERMISSION_NOTE);
        }
    }


    /**
     * The method creates the note folder if it does not exist yet.
     *
     * @return the note folder
     * @throws IOException
     */
    private File createNoteFolder() throws IOException {

        // Builds the path of the note_file child of the app's private files directory.
        String mFileNoteNamePath = FileUtil.appendPath(mActivity.getFilesDir().getPath(), "note_file");
        File mFileNote = new File(mFileNoteNamePath);
        // mkdir creates only this last level and its result is not checked, which is why drawNote
        // tests exists() on the returned folder.
        if (!mFileNote.exists()) mFileNote.mkdir();

        return mFileNote;
    }

    /**
     * The host activity must forward every result here. Codes other than REQUEST_NOTE match no
     * case and are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_NOTE:
                // On cancel, fileNote is deleted before the cancel text is reported as the error
                // argument.
                if (resultCode == Activity.RESULT_CANCELED) {
                    fileNote.delete();
                    callback.invoke("cancel action ", null);
                } else if (resultCode == Activity.RESULT_OK) {

                    // The NoteInfo's file path names the saved drawing. That file, not fileNote,
                    // is what gets reported.
                    NoteInfo noteInfo = data.getParcelableExtra(NoteAction.KEY_RESULT);
                    File file = new File(noteInfo.getFilePath());

                    // Example: a 2048-byte file named sketch.png gives fileSize "2048", fileName
                    // "sketch.png" and isPhoto "1".
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("fileSize", file.length() + "");
                    writableMap.putString("fileName", file.getName());
                    writableMap.putString("isPhoto", OtherAction.isPhoto(file.getName()));
                    writableMap.putString("type", AttachmentUtil.mimeTypeFromName(file.getAbsolutePath()));
                    writableMap.putString("uri", "file://" + FileUtil.getRealFilePathFromCamera(mActivity, noteInfo.getFilePath()));

                    WritableArray writableArray = Arguments.createArray();
                    writableArray.pushMap(writableMap);

                    // A null first argument marks success, and the array holds exactly one map.
                    callback.invoke(null, writableArray);
                } else {
                    // Any other code, for example 1, is reported as the error text "Bad result
                    // code: 1".
                    callback.invoke("Bad result code: " + resultCode, null);
                }
                break;
        }
    }

}
