/*
 * Carries the code, message and two flags passed to a fingerprint callback. Codes 999 to 1003 are
 * states this module reports itself, while other codes come from the platform's fingerprint errors
 * or the handler's own fixed values.
 */
package com.garteno.digital_authentication;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class ErrorObject {
    private int errorCode;
    private String errorString;
    private boolean showHelpCode;
    private boolean canceled;

    public static final int FINGER_STATE_NOT_SUPPORT = 999;
    public static final int FINGER_STATE_PERMISSION_REQUIRED = 1000;
    public static final int FINGER_STATE_REGISTER_REQUIRED = 1001;
    public static final int FINGER_STATE_LOCK_SCREEN = 1002;
    public static final int FINGER_STATE_AVAILABLE = 1003;

    public ErrorObject(int errorCode, boolean canceled, boolean showHelpCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.showHelpCode = showHelpCode;
        this.canceled = canceled;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean isShowHelpCode() {
        return showHelpCode;
    }

    public boolean isCustomErrorCode() {
        // Any code of 999 or more counts as custom, e.g. 1001 gives true and 100 gives false.
        return errorCode >= FINGER_STATE_NOT_SUPPORT;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The platform cancel constant is compared only on API 23 and later; older devices always get
     * false.
     */
    public boolean isUserCanceled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED;
        }
        return false;
    }
}
