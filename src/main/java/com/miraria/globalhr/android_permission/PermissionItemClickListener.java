/*
 * Handles taps on the permission list of PermissionSplashScreenActivity. A permission row flips
 * its agree flag in the activity's adapter and saves it to Preferences. The final row, once every
 * flag is agreed, records overall agreement and starts the system request.
 */
package com.miraria.globalhr.android_permission;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import com.miraria.globalhr.android_permission.model.PermissionSaveModelList;
import com.miraria.globalhr.utils.Preferences;

class PermissionItemClickListener implements AdapterView.OnItemClickListener {
    final PermissionSplashScreenActivity activity;

    PermissionItemClickListener(PermissionSplashScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // the last row is the accept button
        if(position == AndroidMPermission.getListPermissionRequired().length + 1 - 1)
        {
            PermissionSaveModelList permSave = Preferences.getPermissionConfig();

            // Agreement is read from the adapter's in-memory flags; if any flag is still unagreed,
            // the tap does nothing.
            boolean hasAllAgreePermission = AndroidMPermission.isAllPermissionAgree(activity.adapter.getPermissionSaveModelList());
            if(hasAllAgreePermission)
            {
                permSave.put(AndroidMPermission.PERMISSION_KOREA_AGREE_ALL, true);
                Preferences.setPermissionConfig(permSave);


                activity.requestPermission();
            }
        }
        else
        {
            final String item = AndroidMPermission.getListPermissionRequired()[position];


            PermissionSaveModelList permSave = Preferences.getPermissionConfig();

            // toggleAgree flips the adapter's flag and returns the new value, so the saved entry
            // matches what the row shows.
            permSave.put(item, activity.adapter.toggleAgree(item));
            // Coarse and fine location share one value, as in the adapter, so tapping either row
            // updates both saved entries.
            if(item.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || item.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                permSave.put(Manifest.permission.ACCESS_COARSE_LOCATION, permSave.get(item));
                permSave.put(Manifest.permission.ACCESS_FINE_LOCATION, permSave.get(item));
            }
            Preferences.setPermissionConfig(permSave);


            // Redraws every row so the agree labels and the accept button's enabled state follow
            // the new flags.
            activity.adapter.notifyDataSetChanged();
        }
    }

}
