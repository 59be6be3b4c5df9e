/*
 * Locks the app behind a fingerprint prompt. On create and on every resume it asks the login
 * manager of the shared GHRDigitalController for the fingerprint status, then shows one of two
 * dialogs: the fingerprint dialog, which also starts a scan, or a dialog that sends the user to
 * the login page. A successful fingerprint scan, typed passcode or external PIN screen finishes
 * the activity and then calls loginSuccess on the controller. Cancelling either dialog clears the
 * fingerprint state and exits the app through MainActivity. The mUsePasscode flag is set by the
 * dialog's mode switch and stops new scans while passcode entry is active.
 */
package com.miraria.globalhr.finger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.R;
import com.garteno.digital_authentication.ErrorObject;
import com.garteno.digital_authentication.FingerprintUtils;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.toolbox.FingerDialogMessage;

public class FingerAuthenticateActivity extends AppCompatActivity{

    /**
     * Request code passed to the PIN screen so that onActivityResult can pick out its result.
     */
    private static final int INTENT_AUTHENTICATE_PIN = 0x63;
    /**
     * Fingerprint dialog; its delegate handles cancel, passcode entry and switches between
     * fingerprint, PIN and passcode modes.
     */
    private FingerDialogMessage.FingerAlertDialog alertDialog;
    /**
     * True while the dialog is in passcode mode; acquireFingerPrint starts no scan while it is
     * set.
     */
    private boolean mUsePasscode;
    /**
     * Shown when the status check fails or a scan ends in a cancellation the user did not make; OK
     * broadcasts ACTION_REACT_ENTER_LOGIN_PAGE and Cancel exits the app.
     */
    private AlertDialog alertDialogGotoLogin;
    /**
     * Action of the broadcast sent by the OK button of the go-to-login dialog.
     */
    public static final String ACTION_REACT_ENTER_LOGIN_PAGE = "ACTION_REACT_ENTER_LOGIN_PAGE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each create so the first scan runs in fingerprint mode.
        mUsePasscode = false;
        alertDialog = new FingerDialogMessage.FingerAlertDialog(this, new FingerDialogMessage.FingerDialogDelegate() {
            @Override
            public void onCancel() {
                GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
                MainActivity.exitApp(FingerAuthenticateActivity.this);
            }

            @Override
            public void onEnterPasscode(String passcode) {
                // The typed passcode is accepted only when it equals the token key of the stored
                // fingerprint item; on a mismatch nothing happens and the dialog stays open.
                if (passcode.equals(GHRDigitalController.getInstance(FingerAuthenticateActivity.this).getFingerPrintItem().getTokenKey())) {
                    finish();
                    GHRDigitalController.getInstance(FingerAuthenticateActivity.this).loginSuccess();
                }
            }

            @Override
            public void onSwitchMode(boolean usePinCode, boolean usePasscode) {
                FingerAuthenticateActivity.this.mUsePasscode = usePasscode;
                // PIN mode clears the fingerprint state and opens the library's PIN screen, whose
                // result arrives in onActivityResult. Passcode mode only clears the state.
                // Fingerprint mode reruns the status check, which restarts a scan.
                if (usePinCode) {
                    GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
                    FingerprintUtils.startAuthenticatePINCode(FingerAuthenticateActivity.this, INTENT_AUTHENTICATE_PIN, "", "");
                } else {
                    if (usePasscode) {
                        GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
                    } else {
                        acquireFingerPrintAndCheckStatus();
                    }
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setMessage(R.string.finger_problem_and_require_login);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
                MainActivity.exitApp(FingerAuthenticateActivity.this);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBroadcast(new Intent(ACTION_REACT_ENTER_LOGIN_PAGE));
            }
        });
        alertDialogGotoLogin = builder.create();
        // onResume follows onCreate and runs the same check, so a first launch requests the status
        // twice.
        acquireFingerPrintAndCheckStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the PIN screen logs in; any other result leaves this activity and
        // its dialogs as they are.
        if (requestCode == INTENT_AUTHENTICATE_PIN) {
            if (resultCode == RESULT_OK) {
                finish();
                GHRDigitalController.getInstance(FingerAuthenticateActivity.this).loginSuccess();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireFingerPrintAndCheckStatus();
    }

    /**
     * Asks the login manager for the fingerprint status. On success it swaps the login dialog for
     * the fingerprint dialog and starts a scan; otherwise it hides the fingerprint dialog and
     * shows the login dialog. The isShowing checks keep repeated calls from showing or dismissing
     * a dialog twice.
     */
    private void acquireFingerPrintAndCheckStatus() {
        GHRDigitalController.getInstance(FingerAuthenticateActivity.this).getFingerLoginManager().checkStatusWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
                if (isSuccess) {
                    if (alertDialogGotoLogin != null && alertDialogGotoLogin.isShowing()) {
                        alertDialogGotoLogin.dismiss();
                    }
                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    acquireFingerPrint();
                } else {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    if (alertDialogGotoLogin != null && !alertDialogGotoLogin.isShowing()) {
                        alertDialogGotoLogin.show();
                    }
                }
            }
        });
    }

    /**
     * Starts one fingerprint scan unless passcode mode is on, and clears the stored fingerprint
     * state before starting.
     */
    private void acquireFingerPrint() {
        if (!mUsePasscode) {
            GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
            GHRDigitalController.getInstance(FingerAuthenticateActivity.this).getFingerLoginManager().loginWithCallBack(new IDigitalLoginManager.FingerCallback() {
                @Override
                public void onCallback(boolean isSuccess, ErrorObject error, ResultObject result) {
                    if (isSuccess) {
                        finish();
                        GHRDigitalController.getInstance(FingerAuthenticateActivity.this).loginSuccess();
                        return;
                    }
                    // Help codes appear as a toast; the dialog also vibrates, but only for codes
                    // that are not custom.
                    if (error.isShowHelpCode()) {
                        if (alertDialog != null && !error.isCustomErrorCode()) {
                            alertDialog.vibrate();
                        }
                        Toast.makeText(FingerAuthenticateActivity.this, error.getErrorString(), Toast.LENGTH_SHORT).show();
                    }

                    // Errors that are not cancellations return here and leave the fingerprint
                    // dialog showing.
                    if (!error.isCanceled()) {
                        return;
                    }

                        GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        // A cancellation by the user only closes the fingerprint dialog; any other
                        // cancellation also brings up the login dialog.
                        if (alertDialogGotoLogin != null && !alertDialogGotoLogin.isShowing() && !error.isUserCanceled()) {
                            alertDialogGotoLogin.show();
                        }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed as the activity is destroyed; the fingerprint state
        // is cleared only when the fingerprint dialog was still up.
        if (alertDialogGotoLogin != null && alertDialogGotoLogin.isShowing()) {
            alertDialogGotoLogin.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            GHRDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
        }
    }

    public static void startFingerScreen(Context context) {
        Intent screen = new Intent(context, FingerAuthenticateActivity.class);
        // NEW_TASK allows a start from a non-activity context; the other flags bring an existing
        // instance forward instead of stacking a second one.
        screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(screen);
    }

}
