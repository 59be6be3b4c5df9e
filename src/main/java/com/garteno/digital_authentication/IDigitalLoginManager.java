package com.garteno.digital_authentication;

import android.content.Context;

/**
 * A digital login: a status check, a scan, and cancelling the scan. Every result reaches the
 * FingerCallback.
 */
public interface IDigitalLoginManager {

    /**
     * FingerprintHandler's constructor is package-private, so callers outside this package take
     * the fingerprint login from here.
     */
    static IDigitalLoginManager fingerPrint(Context context) {
        return new FingerprintHandler(context);
    }

    void loginWithCallBack(FingerCallback callback);

    void checkStatusWithCallBack(FingerCallback callback);

    void clearFinger();

    boolean isSupportFingerPrint();

    interface FingerCallback {
        /**
         * error is null only for a successful scan.
         */
        void onCallback(boolean isSuccess, ErrorObject error, ResultObject result);
    }
}
