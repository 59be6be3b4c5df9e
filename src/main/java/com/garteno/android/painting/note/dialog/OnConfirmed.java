package com.garteno.android.painting.note.dialog;

/**
 * The answer of a {@link ConfirmDialog}, given to the activity that shows it.
 */
public interface OnConfirmed {
    void onConfirmed(boolean pressPos, int id);
}
