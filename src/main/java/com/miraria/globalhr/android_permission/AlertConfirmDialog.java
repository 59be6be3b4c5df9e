/*
 * Confirmation dialog offering to open settings, built from either literal strings or string
 * resource IDs stored in its arguments. The host context must implement
 * AlertConfirmDialogDelegate, since onAttach casts it and would throw otherwise. Either button
 * reports back through the delegate with the choice, the caller's id and the optional Parcelable
 * holder, so the host can tell which request the answer belongs to.
 */
package com.miraria.globalhr.android_permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.miraria.globalhr.R;

/**
 * Dialog xin quyen rieng
 *
 */
public class AlertConfirmDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{
    private final static String ID_KEY = "ID";
    private final static String HOLDER_KEY = "holder";
    private final static String MSG_KEY = "msg";
    private final static String TITLE_KEY = "title";

    private final static String TITLE_ID_KEY = "titleID";
    private final static String MSG_ID_KEY = "msgID";

    /**
     * Read from the arguments in onCreateDialog so onClick can hand it back; it is null when the
     * chosen factory did not supply one.
     */
    private Parcelable holder;
    public interface AlertConfirmDialogDelegate{
        void AlertConfirmDialog_onConfirmed(boolean confirm, int id, Object holder);
    }
    private AlertConfirmDialogDelegate delegate;

    public static AlertConfirmDialog createInstance(String title, String msg, int id){
        Bundle args =new Bundle();
        args.putString(MSG_KEY, msg);
        args.putString(TITLE_KEY, title);
        args.putInt(ID_KEY, id);
        AlertConfirmDialog fragment = new AlertConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores no id, so onClick reports -1 for dialogs built here.
     */
    public static AlertConfirmDialog createInstance(String title, String msg){
        Bundle args =new Bundle();
        args.putString(MSG_KEY, msg);
        args.putString(TITLE_KEY, title);
        AlertConfirmDialog fragment = new AlertConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertConfirmDialog createInstance(String title, String msg, int id, Parcelable holder){
        Bundle args =new Bundle();
        args.putString(MSG_KEY, msg);
        args.putString(TITLE_KEY, title);
        args.putInt(ID_KEY, id);
        args.putParcelable(HOLDER_KEY, holder);
        AlertConfirmDialog fragment = new AlertConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores resource IDs instead of text; onCreateDialog resolves them because this factory
     * leaves both string keys absent.
     */
    public static AlertConfirmDialog createInstance(int titleID, int msgID, int id, Parcelable holder){
        Bundle args =new Bundle();
        args.putInt(MSG_ID_KEY, msgID);
        args.putInt(TITLE_ID_KEY, titleID);
        args.putInt(ID_KEY, id);
        args.putParcelable(HOLDER_KEY, holder);
        AlertConfirmDialog fragment = new AlertConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        delegate=(AlertConfirmDialogDelegate)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate =null;
    }

    /**
     * Tao giao dien
     * @param savedInstanceState saved
     * @return dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args=getArguments();
        String msg=args.getString(MSG_KEY);
        String title=args.getString(TITLE_KEY);

        // Resources are looked up only when both strings are null; if one literal string was
        // supplied, the other stays null rather than falling back to an ID.
        if (msg==null && title==null) {//neu khong co chuoi thi load tu resource
            // -1 stands for an ID that was never stored, which skips the getString call for that
            // text.
            int titleID = args.getInt(TITLE_ID_KEY, -1);
            int msgID = args.getInt(MSG_ID_KEY, -1);
            if (msgID != -1) {
                msg = getString(msgID);
            }
            if (titleID != -1) {
                title = getString(titleID);
            }
        }

        holder=args.getParcelable(HOLDER_KEY);


        // Both buttons route to this fragment's onClick; cancelling by back or outside touch
        // closes the dialog without calling the delegate.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(msg)
                .setPositiveButton(getString(R.string.open_setting), this)
                .setNegativeButton(android.R.string.cancel, this)
                .setCancelable(true);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args=getArguments();
        // Defaults to -1 when the two-argument factory built the dialog.
        int id=args.getInt(ID_KEY, -1);
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if (delegate!=null)delegate.AlertConfirmDialog_onConfirmed(true, id, holder);
                break;
            case Dialog.BUTTON_NEGATIVE:
                if (delegate!=null)delegate.AlertConfirmDialog_onConfirmed(false, id, holder);
                break;
        }
    }
}
