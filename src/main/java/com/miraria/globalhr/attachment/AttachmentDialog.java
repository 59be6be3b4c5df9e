/*
 * Builds a list dialog of attachment kinds and routes the tapped row to the action singleton for
 * that kind, passing on the React Native callback it was given. Each action is fetched with
 * getInstance(activity), so it works against the activity that opened this dialog. Cancelling the
 * dialog answers the callback at once with an error text and no data. The dialog is built in the
 * constructor and appears only when show() is called.
 */
package com.miraria.globalhr.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.react.bridge.Callback;
import com.miraria.globalhr.R;

/**
 * Offers the kinds of attachment and starts the matching action, which answers the callback with
 * the chosen files. Dismissing the dialog answers it as a cancelled action.
 */
public class AttachmentDialog {

    /**
     * These values are row positions in R.array.attachment_options, so that array's entries must
     * stay in this order: row 0 takes a photo and row 6 picks other files.
     */
    private static final int TAKE_PHOTO = 0;
    private static final int TAKE_VIDEO = 1;
    private static final int PICK_PHOTO = 2;
    private static final int PICK_VIDEO = 3;
    private static final int DRAW_NOTE = 4;
    private static final int RECORD = 5;
    private static final int PICK_OTHER = 6;

    private final AlertDialog dialog;

    public AttachmentDialog(final Activity activity, final Callback callback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.attachment_title_dialog)
                .setItems(R.array.attachment_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A position with no case here, such as an eighth row added to the array,
                        // starts nothing and leaves the callback unanswered.
                        switch (which) {
                            case TAKE_PHOTO:
                                CameraAction.getInstance(activity).takePhoto(callback);
                                break;
                            case TAKE_VIDEO:
                                VideoAction.getInstance(activity).takeVideo(callback);
                                break;
                            case PICK_PHOTO:
                                PickPhotoVideoAction.getInstance(activity).pickPhotoVideo(callback, "image/*");
                                break;
                            case PICK_VIDEO:
                                PickPhotoVideoAction.getInstance(activity).pickPhotoVideo(callback, "video/*");
                                break;
                            case DRAW_NOTE:
                                NoteAction.getInstance(activity).drawNote(callback);
                                break;
                            case RECORD:
                                RecordAction.getInstance(activity).record(callback);
                                break;
                            case PICK_OTHER:
                                OtherAction.getInstance(activity).pickOther(callback);
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Runs when the dialog is cancelled, for example with the back key, not
                        // when a row is picked. The error text matches what CameraAction sends for
                        // a cancelled camera, so JavaScript sees both the same way.
                        callback.invoke("cancel action ", null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
