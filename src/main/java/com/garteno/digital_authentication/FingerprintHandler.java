/*
 * Wraps the platform fingerprint service behind IDigitalLoginManager, and every result goes to
 * FingerCallback.onCallback tagged ResultObject.fingerPrint. getFingerprintStatus reduces the
 * device to one state. checkStatusWithCallBack reports that state. loginWithCallBack builds a
 * keystore-backed cipher and starts a scan when the state is available, and otherwise reports the
 * same failure messages. The signal field is shared state: each scan replaces it, clearFinger
 * cancels the current one, and the scan callbacks read it to mark results as canceled.
 */
package com.garteno.digital_authentication;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import javax.crypto.Cipher;

public class FingerprintHandler implements IDigitalLoginManager {
    private Context context;
    private KeyguardManager keyguardManager;
    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal signal;

    /**
     * An initial signal is created here so that clearFinger has something to cancel before any
     * login.
     */
    FingerprintHandler(Context context) {
        this.context = context;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = FingerprintManagerCompat.from(context);
        signal = new CancellationSignal();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void loginWithCallBack(FingerCallback callback) {
        checkStatusAndDoAuth(callback);
    }

    @Override
    public void checkStatusWithCallBack(final FingerCallback callback) {
        // Each failing state gets its own localized message; the available state reports success
        // with an empty message but still passes a non-null ErrorObject.
        switch (getFingerprintStatus()) {
            case ErrorObject.FINGER_STATE_NOT_SUPPORT: {
                callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_NOT_SUPPORT, true, true, context.getString(R.string.fingermodule_finger_not_support)), ResultObject.fingerPrint);
            }
            break;

            case ErrorObject.FINGER_STATE_PERMISSION_REQUIRED: {
                callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_PERMISSION_REQUIRED, true, true, context.getString(R.string.fingermodule_finger_permission_required)), ResultObject.fingerPrint);
            }
            break;

            case ErrorObject.FINGER_STATE_REGISTER_REQUIRED: {
                callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_REGISTER_REQUIRED, true, true, context.getString(R.string.fingermodule_finger_register_required)), ResultObject.fingerPrint);
            }
            break;

            case ErrorObject.FINGER_STATE_LOCK_SCREEN: {
                callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_LOCK_SCREEN, true, true, context.getString(R.string.fingermodule_finger_lock_screen_required)), ResultObject.fingerPrint);
            }
            break;

            case ErrorObject.FINGER_STATE_AVAILABLE: {
                callback.onCallback(true, new ErrorObject(ErrorObject.FINGER_STATE_AVAILABLE, true, true, ""), ResultObject.fingerPrint);
            }
            break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkStatusAndDoAuth(FingerCallback callback) {
        try {
            // Key generation happens only on the available path; the switch below repeats the
            // failure messages of checkStatusWithCallBack.
            if (getFingerprintStatus() == ErrorObject.FINGER_STATE_AVAILABLE) {
                // initCipher generates a new key on each call and can throw FingerprintException,
                // which is reported below as not supported.
                Cipher cipher = FingerprintUtils.initCipher();
                FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                doAuth(fingerprintManager, cryptoObject, callback);
            } else {
                switch (getFingerprintStatus()) {
                    case ErrorObject.FINGER_STATE_NOT_SUPPORT: {
                        callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_NOT_SUPPORT, true, true, context.getString(R.string.fingermodule_finger_not_support)), ResultObject.fingerPrint);
                    }
                    break;

                    case ErrorObject.FINGER_STATE_PERMISSION_REQUIRED: {
                        callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_PERMISSION_REQUIRED, true, true, context.getString(R.string.fingermodule_finger_permission_required)), ResultObject.fingerPrint);
                    }
                    break;

                    case ErrorObject.FINGER_STATE_REGISTER_REQUIRED: {
                        callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_REGISTER_REQUIRED, true, true, context.getString(R.string.fingermodule_finger_register_required)), ResultObject.fingerPrint);
                    }
                    break;

                    case ErrorObject.FINGER_STATE_LOCK_SCREEN: {
                        callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_LOCK_SCREEN, true, true, context.getString(R.string.fingermodule_finger_lock_screen_required)), ResultObject.fingerPrint);
                    }
                    break;
                }
            }
        } catch (FingerprintUtils.FingerprintException e) {
            callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_NOT_SUPPORT, true, true, context.getString(R.string.fingermodule_finger_not_support)), ResultObject.fingerPrint);
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void doAuth(FingerprintManagerCompat fingerprintManager, FingerprintManagerCompat.CryptoObject cryptoObject, FingerCallback callback) {
        // A canceled CancellationSignal stays canceled, so a fresh one per scan keeps an earlier
        // clearFinger from marking this scan's results as canceled.
        signal = new CancellationSignal();
        try {
            fingerprintManager.authenticate(cryptoObject, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    if (callback != null) {
                        boolean lockedOut;
                        // A timed lockout is detected on every API level, but the permanent
                        // lockout code is checked only on O_MR1 and later.
                        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                            lockedOut = true;
                        } else {
                            lockedOut = false;
                        }

                        if (!lockedOut) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                                    lockedOut = true;
                                }
                            }
                        }

                        // showHelpCode is false only for the platform cancel code. For example, a
                        // timed lockout gives lockedOut true, canceled true and showHelpCode true.
                        boolean showHelpCode = errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED;
                        // A lockout is reported as canceled as well
                        boolean canceled = lockedOut || signal.isCanceled();
                        callback.onCallback(false, new ErrorObject(errMsgId, canceled, showHelpCode, errString.toString()), ResultObject.fingerPrint);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);
                    if (callback != null) {
                        // Help messages are non-fatal prompts during a scan; they are still
                        // reported as a failure, with the help id as the error code.
                        callback.onCallback(false, new ErrorObject(helpMsgId, signal.isCanceled(), true, helpString.toString()), ResultObject.fingerPrint);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    if (callback != null) {
                        // On success the error argument is null, so callbacks must not assume an
                        // ErrorObject is always present.
                        callback.onCallback(true, null, ResultObject.fingerPrint);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    if (callback != null) {
                        // Fired for an unrecognized finger, with the fixed code 100; the scan
                        // itself goes on.
                        callback.onCallback(false, new ErrorObject(100, signal.isCanceled(), true, context.getString(R.string.fingermodule_authenticate_failed)), ResultObject.fingerPrint);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            e.printStackTrace();
            if (callback != null) {
                // Code 101 carries the exception's own message, which may be null.
                callback.onCallback(false, new ErrorObject(101, signal.isCanceled(), true, e.getMessage()), ResultObject.fingerPrint);
            }
        }
    }

    /**
     * The checks run in order and the first failure wins, e.g. a device with no enrolled
     * fingerprints and no secure lock screen reports REGISTER_REQUIRED. Below API 23 the result is
     * always NOT_SUPPORT.
     */
    private int getFingerprintStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!fingerprintManager.isHardwareDetected()) {
                return ErrorObject.FINGER_STATE_NOT_SUPPORT;
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
               return ErrorObject.FINGER_STATE_PERMISSION_REQUIRED;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return ErrorObject.FINGER_STATE_REGISTER_REQUIRED;
            }
            if (!keyguardManager.isKeyguardSecure()) {
                return ErrorObject.FINGER_STATE_LOCK_SCREEN;
            }

            return ErrorObject.FINGER_STATE_AVAILABLE;
        }
        return ErrorObject.FINGER_STATE_NOT_SUPPORT;
    }

    @Override
    public void clearFinger() {
        if (signal != null) {
            // After cancel, signal.isCanceled() is true, and the scan callbacks copy that into the
            // ErrorObject.
            signal.cancel();
        }
    }

    @Override
    public boolean isSupportFingerPrint() {
        // This is still true when only permission, enrollment or a secure lock screen is missing;
        // it is false on missing hardware or an API level below 23.
        return getFingerprintStatus() != ErrorObject.FINGER_STATE_NOT_SUPPORT;
    }
}
