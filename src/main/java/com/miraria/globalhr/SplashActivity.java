/*
 * Entry screen that decides where the app starts. It first checks Google Play services; if they
 * are missing, it shows the library's error dialog, and dismissing that dialog finishes this
 * activity. If Play services are present and the required permissions are already granted, it runs
 * the emulator detector. That either shows a not-supported toast and finishes, or opens
 * MainActivity. Without those permissions it opens MainActivity directly and skips detection.
 */
package com.miraria.globalhr;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.miraria.globalhr.android_permission.AndroidMPermission;
import com.miraria.module.emulatordetector.EmulatorDetector;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Passed to the emulator detector for both the telephony check and debug output, so with false
	 * neither is enabled.
	 */
	public final static boolean BUILD_DEBUG = false;
	/**
	 * Request code given to the Play services error dialog, so a resolution screen it launches
	 * reports back under this value.
	 */
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	 
	@Override
    protected void onCreate(Bundle bundle) {  
		super.onCreate(bundle);
		
		boolean available = isGooglePlayServicesAvailable();
		if (available) {			
			// Checks only the runtime grants of the required list, not the user's saved agreement.
			boolean permission_granted=AndroidMPermission.isRequiredPermissionGrantedNotCheckAgree(this);
			if (permission_granted){				
				EmulatorDetector.with(this).setCheckTelephony(BUILD_DEBUG)			
				.setDebug(BUILD_DEBUG).detect(new EmulatorDetector.OnEmulatorDetectorListener() {
					@Override
					public void onResult(boolean isEmulator) {
						if (isEmulator) {
							// Both outcomes hop to the main thread, because the toast, the
							// activity launch and finish belong on the UI thread whichever thread
							// delivers the result.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SplashActivity.this, R.string.str_device_does_not_supported, Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent(SplashActivity.this, MainActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in
									// the task and removes anything above it, instead of stacking
									// a new copy.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
						}
					}
				});
			}else{
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
	}
	
	 
	
	private boolean isGooglePlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // Log the status
            Log.d("Location Updates","Google Play services is available.");
            // Continue
            return true;
        // Google Play services was not available for some reason
        } else {
            // The null check covers result codes with no dialog; in that case nothing is shown and
            // onCreate does nothing further.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
    				CONNECTION_FAILURE_RESOLUTION_REQUEST);
    		if (dialog != null) {
    			ErrorDialogFragment errorPlayService = new ErrorDialogFragment();
    			// Set the dialog in the DialogFragment
    			errorPlayService.setDialog(dialog);
    			// Show the error dialog in the DialogFragment
    			errorPlayService.show(getSupportFragmentManager(),
    					"Location Updates");
    		}
            
            return false;
        }
    }
	
	/**
	 * Wraps an already built dialog so the fragment manager shows it, and finishes the attached
	 * activity once it is dismissed.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// Global field to contain the error dialog
		private Dialog mDialog = null;
		
		// Activity finished when the dialog is dismissed
		private Activity activity;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = activity;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			activity = null;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (activity != null) {
				activity.finish();
			}
		}

		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

}
