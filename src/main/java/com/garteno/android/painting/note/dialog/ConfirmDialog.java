/*
 * createInstance stores the title and message resource ids and the caller's id in the fragment
 * arguments. onCreateDialog builds an OK/Cancel alert from them. Either button calls onClick,
 * which passes whether OK was pressed, together with the id, to the host activity.
 */
package com.garteno.android.painting.note.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A yes/no question. The answer goes to the host activity, which must implement
 * {@link OnConfirmed}, together with the id the dialog was created with.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ID = "id";

    /**
     * Kept in the arguments rather than fields, because the fragment manager restores arguments
     * when it recreates the dialog. The id lets one activity tell its dialogs apart.
     */
    public static ConfirmDialog createInstance(int titleResId, int msgResId, int id) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleResId);
        args.putInt(KEY_MESSAGE, msgResId);
        args.putInt(KEY_ID, id);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(getArguments().getInt(KEY_TITLE))
                .setMessage(getArguments().getInt(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    /**
     * Only the two buttons call this: Cancel gives false, and closing the dialog with back does
     * not reach it. The cast fails with ClassCastException if the activity does not implement
     * OnConfirmed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((OnConfirmed) requireActivity()).onConfirmed(which == DialogInterface.BUTTON_POSITIVE,
                getArguments().getInt(KEY_ID));
    }
}
