/*
 * Titleless, non-cancelable dialog that explains why permissions are needed before asking for
 * them. A factory packs the message text, request code and permission list into the arguments, and
 * the view shows the text. One button passes the code and list to the host's delegate as a
 * cancellation; the other asks the system for the permissions under that code. The host activity
 * must implement PermissionAlertDialogDelegate, as onAttach casts it.
 */
package com.miraria.globalhr.android_permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miraria.globalhr.R;

/**
 * Dialog giai thich va yeu cau permission
 *
 */
public class PermissionAlertDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG = "PermissionAlertDialog";


    private static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
    private static final String BUNDLE_REQUEST_PERMISSION = "BUNDLE_REQUEST_PERMISSION";

    public interface PermissionAlertDialogDelegate{
        void PermissionAlertDialog_didCancel(int requestCode, String[] permissionlist);
    }

    private TextView mContent;
    private PermissionAlertDialogDelegate delegate;

    public PermissionAlertDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With back-key and outside-touch cancel turned off, the user leaves through the two
        // buttons, so their callbacks run.
        this.setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate = (PermissionAlertDialogDelegate) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate=null;
    }

    public static PermissionAlertDialog createInstance(String content, int requestCode, String[] permissionlist){
        Bundle bundle=new Bundle();
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putInt(BUNDLE_REQUEST_CODE, requestCode);
        bundle.putStringArray(BUNDLE_REQUEST_PERMISSION, permissionlist);

        // Either factory can be used; the bundle one expects the same three keys, and a missing
        // key falls back to null or 0 in onClick.
        return PermissionAlertDialog.createInstance(bundle);
    }
    public static PermissionAlertDialog createInstance(Bundle bundle){
        PermissionAlertDialog fragment = new PermissionAlertDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Create dialog
     * @param savedInstanceState saved
     * @return dialog khong co title
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
//       No Title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_dialog_permission, container, false);
        mContent=(TextView)view.findViewById(R.id.tv_message);

        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The text is filled here because mContent was only found in onCreateView, which runs
        // before this callback.
        if(getArguments()!=null){
            String content =getArguments().getString(BUNDLE_CONTENT);
            mContent.setText(content);
        }
    }

    /**
     * Show
     * @param manager manager holder
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    /**
     * Click vao dialog
     * @param v view duoc click
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Defaults used when no arguments exist: request code 0 and no permission list.
        int requestCode=0;
        String[] permissionlist=null;
        if (getArguments()!=null){
            requestCode =getArguments().getInt(BUNDLE_REQUEST_CODE);
            permissionlist =getArguments().getStringArray(BUNDLE_REQUEST_PERMISSION);
        }

        if(id==R.id.bt_cancel){
            if(delegate!=null){
                // The host decides what to do next, using the same code and list the dialog was
                // built with.
                delegate.PermissionAlertDialog_didCancel(requestCode, permissionlist);
            }
            dismiss();
        }else if(id==R.id.bt_ok){
            if(delegate!=null){
                // The permission request goes out only while a delegate host is attached and a
                // list exists; the system reports the answer to that activity under requestCode.
                if(permissionlist!=null) {
                    ActivityCompat.requestPermissions(getActivity(),
                            permissionlist,
                            requestCode);
                }
            }
            // The dialog closes whether or not a request was sent.
            dismiss();
        }
    }
}
