/*
 * Base activity for note screens that shows short toasts and manages the WRITE_EXTERNAL_STORAGE
 * permission. Callers first call checkStoragePermission and, if it returns false, call
 * requestStoragePermission with one of the request codes. That method either shows
 * PermissionAlertDialog, whose OK button makes the same request with the same code, or asks the
 * system directly.
 */
package com.garteno.android.painting.base;

import android.Manifest;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.garteno.android.painting.R;
import com.garteno.android.painting.dialog.PermissionAlertDialog;

public class BaseNoteActivity extends AppCompatActivity {

    /**
     * Request codes that come back with the permission result, so the result can be matched to the
     * save or add-image action that asked for it.
     */
    protected static final int PERMISSION_STORAGE_SAVE_REQUEST_CODE = 1;
    protected static final int PERMISSION_STORAGE_ADD_IMAGE_REQUEST_CODE = 2;

    public void showToastMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public boolean checkStoragePermission() {
        // PermissionChecker can also report an app-op denial, so comparing only against
        // PERMISSION_GRANTED makes every kind of denial return false.
        int permissionChecker = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionChecker == PermissionChecker.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(int requestCode) {
        // True when the user has denied the permission before but has not blocked further prompts;
        // an explanation is shown first in that case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionAlertDialog permissionAlertDialog = PermissionAlertDialog.createInstance(
                    getResources().getString(R.string.alert_permission_title),
                    getResources().getString(R.string.alert_writer_storage_permission_content),
                    requestCode);
            permissionAlertDialog.show(getSupportFragmentManager());
            // Returning here stops the system prompt from opening at the same time as the dialog;
            // the dialog issues the request itself when OK is tapped.
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
