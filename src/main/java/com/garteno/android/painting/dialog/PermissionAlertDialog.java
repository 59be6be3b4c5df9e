/*
 * Non-cancelable dialog that explains why storage access is needed before the permission is
 * requested. createInstance puts the title, content and request code into the fragment's
 * arguments, so they survive recreation by the fragment manager. onCreateView inflates the layout
 * and wires both buttons, and onActivityCreated then fills in the texts. Cancel only dismisses. OK
 * asks the hosting activity to request WRITE_EXTERNAL_STORAGE with the stored code and then
 * dismisses, so the result arrives at the activity rather than at this fragment.
 */
package com.garteno.android.painting.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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

import com.garteno.android.painting.R;

/**
 * Permission require dialog, used to set description text
 */
public class PermissionAlertDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Fragment tag under which show(FragmentManager) adds the dialog.
     */
    private static final String TAG = "PermissionAlertDialog";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";


    private TextView mTitle;
    private TextView mContent;
    /**
     * Set through setDelegate and cleared in onDetach, so the dialog holds no reference to it
     * after it leaves its activity.
     */
    private PermissionAlertDialogDelegate mDelegate;

    /**
     * Constructor
     */
    public PermissionAlertDialog() {
    }

    /**
     * Setter delegate property
     *
     * @param delegate PermissionAlertDialogDelegate
     */
    public void setDelegate(PermissionAlertDialogDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog, so only the Cancel and OK
        // buttons can dismiss it.
        setCancelable(false);
    }

    public static PermissionAlertDialog createInstance(String title, String content, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putInt(BUNDLE_REQUEST_CODE, requestCode);
        // Title, content and request code all travel in the arguments bundle rather than in
        // fields, because fragments are recreated through the empty constructor.
        return createInstance(bundle);
    }

    /**
     * Create and return PermissionAlertDialog with necessary parameters
     *
     * @return PermissionAlertDialog
     */
    public static PermissionAlertDialog createInstance(Bundle bundle) {
        PermissionAlertDialog dialog = new PermissionAlertDialog();
        // The fragment manager keeps the arguments across recreation, and onActivityCreated and
        // onClick read them back later.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the window content is set; the layout
        // supplies its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup vg, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        View view = inflater.inflate(R.layout.permission_dialog, vg, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist by this point because onCreateView ran earlier. If the dialog was built
        // without arguments, the layout's default texts stay.
        if (getArguments() != null) {
            String title = getArguments().getString(BUNDLE_TITLE);
            String content = getArguments().getString(BUNDLE_CONTENT);
            mTitle.setText(title);
            mContent.setText(content);
        }
    }

    /**
     * Initialize view
     *
     * @param view View
     */
    private void initView(View view) {
        mTitle = view.findViewById(R.id.tv_permission_title);
        mContent = view.findViewById(R.id.tv_permission_content);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void show(final FragmentManager fragmentManager) {
        // A Handler built without a Looper binds to the calling thread's looper, so this must be
        // called on a thread that has one. show(fragmentManager, TAG) then runs on a later pass of
        // that loop, not inside the current call.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                show(fragmentManager, TAG);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // Without a stored request code, OK only dismisses. With one, the request is made on
            // the activity, so the result reaches the activity's permission callback with that
            // code.
            if (getArguments() != null && getArguments().containsKey(BUNDLE_REQUEST_CODE)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getArguments().getInt(BUNDLE_REQUEST_CODE));
            }
            dismiss();
        }
    }

    /**
     * Delegate interface of PermissionAlertDialog
     */
    public interface PermissionAlertDialogDelegate {
        /**
         * Receives the request code the dialog was created with.
         */
        void PermissionAlertDialog_onConfirmClick(int requestCode);
    }
}
