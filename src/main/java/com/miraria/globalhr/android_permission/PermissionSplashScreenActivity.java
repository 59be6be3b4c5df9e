/*
 * Gates app start on the runtime permissions listed by AndroidMPermission. requestPermission is
 * the hub: onCreate, onRestart and the accept row all call it. It then either restarts the app
 * through MainActivity when everything is granted, sends a legacy-target app to its settings page
 * through a confirm dialog, or asks the system for the whole list. The answer returns in
 * onRequestPermissionsResult, which runs an emulator check on full success and otherwise shows a
 * second confirm dialog; both dialogs report back through AlertConfirmDialog_onConfirmed. The
 * nested adapter keeps per-permission agree flags and draws permission rows followed by an info
 * row and an accept row.
 */
package com.miraria.globalhr.android_permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.R;
import com.miraria.globalhr.android_permission.model.PermissionSaveModelList;
import com.miraria.module.emulatordetector.EmulatorDetector;
import com.garteno.utilities.utils.Compatible;

public class PermissionSplashScreenActivity extends AppCompatActivity implements PermissionAlertDialog.PermissionAlertDialogDelegate, AlertConfirmDialog.AlertConfirmDialogDelegate {
    /**
     * Offset folded into the row arithmetic of getCount and getView, giving length + 1 rows, with
     * the info row at position length - 1 and the accept row at position length. With five
     * required permissions there are six rows: 0 to 3 describe permissions, 4 is info and 5 is
     * accept.
     */
    private static final int SHIFT_INDEX = -1;
    /**
     * Request code of the confirm dialog shown after a denied request;
     * AlertConfirmDialog_onConfirmed matches it to open the app details page.
     */
    public static final int GRANT_PERMISSION_ON_SETTING_APP = 1;

    /**
     * Starts this screen; CLEAR_TOP with SINGLE_TOP brings an existing instance forward and
     * removes activities above it, instead of stacking a second copy.
     */
    public static void showSplashScreenPermission(Activity context)
    {
        Intent intent = new Intent(context, PermissionSplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    private ListView listView;

    /**
     * Package-private so PermissionItemClickListener can toggle flags and refresh the list through
     * it.
     */
    PermissionAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the screen show above the lock screen and ask to dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Checks at once, so an app that already holds every permission goes straight on to
        // MainActivity.
        requestPermission();
    }

    /**
     * Back from app settings, which covered this screen: the permissions are checked again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        requestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code passed to requestPermissions() in requestPermission()
        if(requestCode == AndroidMPermission.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
        {
            // One non-granted entry marks failure and ends the scan. An empty grantResults, which
            // the system delivers when the request is interrupted, leaves the flag false and so
            // takes the granted path.
            boolean hasPermissionError = false;
            for(int item : grantResults)
            {
                if(PackageManager.PERMISSION_GRANTED != item)
                {
                    hasPermissionError = true;
                    break;
                }
            }

            if(!hasPermissionError)
            {
                // Only a full grant reaches the emulator check: on an emulator a toast is shown
                // and this screen closes, while on a device the app restarts through MainActivity.
                EmulatorDetector.with(this)
                        .setCheckTelephony(false)
                        .setDebug(false)
                        .detect(new EmulatorDetector.OnEmulatorDetectorListener() {
                            @Override
                            public void onResult(boolean isEmulator) {
                                if(isEmulator) {
                                    // Toast and finish are posted with runOnUiThread so that they
                                    // run on the main thread, whichever thread delivers onResult.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PermissionSplashScreenActivity.this, R.string.str_device_does_not_supported, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.restartApplication(PermissionSplashScreenActivity.this);
                                            finish();
                                        }
                                    });

                                }
                            }
                        });
            }
            else
            {
                // Points the user to app settings; the answer comes back to
                // AlertConfirmDialog_onConfirmed under GRANT_PERMISSION_ON_SETTING_APP.
                AlertConfirmDialog.createInstance(R.string.common_permission_app, R.string.korea_policy_android_n_alert_set_permission_message, GRANT_PERMISSION_ON_SETTING_APP, null)
                        .show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the app's exit routine before the default back handling finishes this screen.
        MainActivity.exitApp(this);

        super.onBackPressed();
    }

    @Override
    public void PermissionAlertDialog_didCancel(int requestCode, String[] permission) {

    }

    @Override
    public void AlertConfirmDialog_onConfirmed(boolean bOk, int requestCode, Object inputValue) {
        // Code 0 comes from the legacy-target dialog in requestPermission.
        // GRANT_PERMISSION_ON_SETTING_APP comes from a denied request. Both open app details only
        // when confirmed; a cancel leaves the app, as back on this screen does.
        if(requestCode == 0)
        {
            if(bOk)
            {
                AndroidMPermission.startInstalledAppDetailsActivity(this);
            }
        }
        else if(requestCode == GRANT_PERMISSION_ON_SETTING_APP)
        {
            if(bOk)
            {
                AndroidMPermission.startInstalledAppDetailsActivity(this);
            }
        }
        // This check sits outside the request-code branches, so a cancel exits for any code.
        if(!bOk)
        {
            onBackPressed();
        }
    }

    /**
     * Decides the next step from the current grant state, which is read again on every call, so it
     * can be called repeatedly from onCreate, onRestart and the accept row.
     */
    final void requestPermission()
    {
        if(!AndroidMPermission.isRequiredPermissionGrantedNotCheckAgree(this))
        {
            // When Compatible.isCompatible accepts N and the app targets below M, there is no
            // runtime prompt to show. Instead, the dialog sends the user to settings, and its
            // request code 0 is handled in AlertConfirmDialog_onConfirmed.
            if(Compatible.isCompatible(Build.VERSION_CODES.N) && getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M)
            {
                AlertConfirmDialog.createInstance(R.string.alert_confirm_title, R.string.korea_policy_android_n_alert_set_permission_message, 0, null)
                        .show(getSupportFragmentManager());
            }
            else
            {
                // Asks for the full required list; the outcome arrives in
                // onRequestPermissionsResult under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
                ActivityCompat.requestPermissions(this, AndroidMPermission.getListPermissionRequired(), AndroidMPermission.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }

        }
        else
        {
            // With everything granted, the app restarts through MainActivity and this screen
            // closes.
            MainActivity.restartApplication(this);
            finish();
        }
    }


    /**
     * Backs the permission list, holding the agree flag of each permission still to grant and
     * mapping positions to permission rows, the info row and the accept row.
     */
    static class PermissionAdapter extends BaseAdapter
    {
        public PermissionSaveModelList getPermissionSaveModelList() {
            return permissionSaveModelList;
        }

        /**
         * Agree flags keyed by permission name; only permissions not yet granted when the adapter
         * is built get an entry, starting at false.
         */
        private PermissionSaveModelList permissionSaveModelList;

        public PermissionAdapter(final Context context)
        {
            this.context = context;
            permissionSaveModelList = new PermissionSaveModelList();

            for (String permission : AndroidMPermission.getListPermissionRequired())
            {
                boolean isGranted = PermissionChecker.PERMISSION_GRANTED ==
                        PermissionChecker.checkSelfPermission(context, permission);

                if(isGranted)
                {
                    continue;
                }

                // Either location permission missing adds both as false, so the pair starts with
                // one shared value.
                if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    permissionSaveModelList.put(Manifest.permission.ACCESS_COARSE_LOCATION, false);
                    permissionSaveModelList.put(Manifest.permission.ACCESS_FINE_LOCATION, false);
                }
                else
                {
                    permissionSaveModelList.put(permission, false);
                }
            }
        }

        /**
         * Flips the flag of key and returns the new value; for either location permission both
         * entries take that value, so the pair never differs. PermissionItemClickListener saves
         * the returned value to Preferences.
         */
        public boolean toggleAgree(String key)
        {
            boolean bNewValue = !permissionSaveModelList.hasAgreePermission(key);

            if(key.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || key.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                permissionSaveModelList.put(Manifest.permission.ACCESS_COARSE_LOCATION, bNewValue);
                permissionSaveModelList.put(Manifest.permission.ACCESS_FINE_LOCATION, bNewValue);
            }
            else
            {
                permissionSaveModelList.put(key, bNewValue);
            }

            return bNewValue;
        }

        /**
         * Permission count plus SHIFT_INDEX plus one info row plus one accept row, which comes to
         * length + 1.
         */
        @Override
        public int getCount() {
            return AndroidMPermission.getListPermissionRequired().length
                    + SHIFT_INDEX
                    + 1
                    + 1;
        }

        @Override
        public Object getItem(int position) {
            return AndroidMPermission.getListPermissionRequired()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;

            // Only a new row is inflated and given a ViewHolder; a recycled row takes its holder
            // from the tag, so the findViewById lookups run once per inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_permission_item, parent, false);

                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each branch sets all three visibilities because a recycled view may come from any
            // other row kind. The accept row is enabled only once every flag in the adapter is
            // agreed.
            if(position == AndroidMPermission.getListPermissionRequired().length + SHIFT_INDEX + 1 + 1 - 1)
            {
                viewHolder.vgPermission.setVisibility(View.GONE);
                viewHolder.tvInfo.setVisibility(View.GONE);
                viewHolder.tvAccept.setVisibility(View.VISIBLE);

                boolean hasAllAgreePermission = AndroidMPermission.isAllPermissionAgree(permissionSaveModelList);
                viewHolder.tvAccept.setEnabled(hasAllAgreePermission);
            }
            else if(position == AndroidMPermission.getListPermissionRequired().length + SHIFT_INDEX + 1 - 1)
            {
                viewHolder.vgPermission.setVisibility(View.GONE);
                viewHolder.tvInfo.setVisibility(View.VISIBLE);
                viewHolder.tvAccept.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.vgPermission.setVisibility(View.VISIBLE);
                viewHolder.tvInfo.setVisibility(View.GONE);
                viewHolder.tvAccept.setVisibility(View.GONE);

                // Positions below length - 1 index straight into the required-permission array.
                final String item = AndroidMPermission.getListPermissionRequired()[position];

                PermissionDescription desc = descFromPermission(context, item);

                viewHolder.tvPerName.setText(desc.title);
                viewHolder.tvPerDesc.setText(desc.desc);

                boolean bAgreePermission = permissionSaveModelList.hasAgreePermission(item);
                // An agreed row is drawn selected and labelled with the unagree action, so the
                // label names what the next tap does.
                if(bAgreePermission)
                {
                    viewHolder.tvAgree.setSelected(true);
                    viewHolder.tvAgree.setText(context.getString(R.string.korea_policy_permission_action_unagree));
                }
                else
                {
                    viewHolder.tvAgree.setSelected(false);
                    viewHolder.tvAgree.setText(context.getString(R.string.korea_policy_permission_action_agree));
                }
            }

            return convertView;
        }

        /**
         * Caches a row's child views; one layout serves all three row kinds, switched by
         * visibility.
         */
        private static class ViewHolder
        {
            TextView tvPerName;
            TextView tvPerDesc;
            TextView tvAgree;
            TextView tvAccept;
            TextView tvInfo;
            ViewGroup vgPermission;

            ViewHolder(View convertView)
            {
                tvPerName = (TextView) convertView.findViewById(R.id.tv_permission_name);
                tvPerDesc = (TextView) convertView.findViewById(R.id.tv_permission_desc);
                tvAgree = (TextView) convertView.findViewById(R.id.tv_agree);
                tvAccept = (TextView) convertView.findViewById(R.id.tv_accept);
                tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
                vgPermission = (ViewGroup) convertView.findViewById(R.id.vg_permission);

            }
        }
        /**
         * Display text of one permission; both fields stay null when descFromPermission finds no
         * match.
         */
        private static class PermissionDescription
        {
            private String title;
            private String desc;
        }
        /**
         * Used by getView for the layout inflater, the labels and descFromPermission.
         */
        private final Context context;

        /**
         * Compares the name against each known Manifest constant in turn; both location
         * permissions share one title and description.
         */
        public static PermissionDescription descFromPermission(Context context, final String permission){
            PermissionDescription desc = new PermissionDescription();

            if(Manifest.permission.CALL_PHONE.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_call_phone);
                desc.desc = context.getString(R.string.korea_policy_permission_call_phone_desc);
            }
            else if(Manifest.permission.READ_PHONE_STATE.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_phone_state);
                desc.desc = context.getString(R.string.korea_policy_permission_phone_state_desc);
            }
            else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_storage);
                desc.desc = context.getString(R.string.korea_policy_permission_storage_desc);
            }
            else if(Manifest.permission.CAMERA.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_camera);
                desc.desc = context.getString(R.string.korea_policy_permission_camera_desc);
            }
            else if(Manifest.permission.RECORD_AUDIO.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_microphone);
                desc.desc = context.getString(R.string.korea_policy_permission_microphone_desc);
            }
            else if(Manifest.permission.PROCESS_OUTGOING_CALLS.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_outgoing_call);
                desc.desc = context.getString(R.string.korea_policy_permission_outgoing_call_desc);
            }
            else if(Manifest.permission.GET_ACCOUNTS.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_get_account);
                desc.desc = context.getString(R.string.korea_policy_permission_get_account_desc);
            }
            else if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)){
                desc.title = context.getString(R.string.korea_policy_permission_location);
                desc.desc = context.getString(R.string.korea_policy_permission_location_desc);
            }

            return desc;
        }

    }
}
